package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Writes the acquisition folders of the tests, in the layout of the README: a coder acquisition of
 * two salvos. Salvo 0, of type {@link #firstSalvoType}, has two shots in two sequences and two
 * gates: gate 0 saves the A-scan, the peaks and two elementary channels, gate 1 its peaks in
 * high-resolution mode. Salvo 1, of type 7, has one shot and {@link #tfmGates} gates, gate 0 saving
 * a 3x2 TFM image, its horizontal and vertical echoes, a 2x2 ATFM image and its profile.
 */
public class AcquisitionWriter {

	/** Kind and size in bytes of each data of each shot of a trigger. */
	static final int[][][] SHOTS = {{{6, 8}, {5, 16}, {6, 8}}, {{6, 8}, {5, 16}, {6, 8}},
			{{50, 24}, {51, 24}, {52, 16}, {53, 16}, {54, 16}}};

	private static final String CONFIG = """
			<M2kData versionStr="%s">
			<acquisition><scenario trajPrimaire="%d" hasTrajSecondaire="true" trajSecondaire="2"/></acquisition>
			<configurationDeControle>
			<parametresMecanique>
			<coders name="Y" resolution="10"/><coders name="X" resolution="100"/><coders name="Z" resolution="7"/>
			<trajectoires axe="T" debut="0"/><trajectoires axe="X" debut="2.5"/><trajectoires axe="Y" debut="1"/>
			</parametresMecanique>
			<reglagesUs><controle><controleZones>
			<rafales nbSignauxTotal="2">
			<parametresGeneraux typeReglage="%d"><defPortes>
			<portes saveAscan="true" saveAD="true" saveVoiesElem="true" nbEcho="1"/>
			<portes saveAD="true" saveVoiesElem="%b" nbEcho="1" mode="1"><distanceModeHRs>false</distanceModeHRs><distanceModeHRs>true</distanceModeHRs></portes>
			</defPortes></parametresGeneraux>
			<sequences><tirs><reception nbVoiesReception="2"/></tirs></sequences>
			<sequences><tirs><reception nbVoiesReception="2"/></tirs></sequences>
			</rafales>
			<rafales nbSignauxTotal="1">
			<parametresGeneraux typeReglage="7"><defPortes><portes saveTfm="true"/>%s</defPortes></parametresGeneraux>
			<sequences><tirs><reception nbVoiesReception="1"/></tirs></sequences>
			<tfmParam zoneWidthPt="3" zoneHeightPt="2"/><atfmParam zoneWidthPt="2" zoneHeightPt="2"/>
			</rafales>
			</controleZones></controle></reglagesUs>
			</configurationDeControle>
			</M2kData>
			""";

	int frames = 2;
	String version = "9.3.0";
	int primaryTrajectory = 1;
	int firstSalvoType = 0;
	int tfmGates = 2;
	/** Whether gate 1 of salvo 0 saves two elementary channels too, after the shot's other data. */
	boolean secondGateChannels;

	/** Value of the index-th point of a data, at that position in the shot's list. */
	static int value(int frame, int shot, int position, int index) {
		return 1000 * frame + 100 * shot + 10 * position + index;
	}

	/** Raw value of a coder: the primary axis X, then the secondary axis Y. */
	static float coder(int frame, int coder) {
		return coder == 0 ? 12.5f + 0.25f * frame : 3.27f + frame;
	}

	/** Peak amplitude: 3 (a synchro loss) and 4 (invalid) in frame 0's first shot. */
	static short amplitude(int frame, int shot, int gate) {
		return (short) (3 + 20 * frame + 7 * shot + gate);
	}

	static short sampleIndex(int frame, int shot, int gate) {
		return (short) (40 + 5 * frame + 2 * shot + 100 * gate);
	}

	/** Writes the acquisition into folder and opens it through the review service. */
	IFrameAccess open(File folder) throws IOException {
		return new CaptureHALPlatformDesktopBuilder().createPlatformForReviewOnly(EnumPlatform.PANTHER).openDataFile(write(folder));
	}

	File write(File folder) throws IOException {
		File files = new File(folder, "acq_files");
		files.mkdirs();
		String spareGates = "<portes/>".repeat(tfmGates - 1);
		Files.writeString(new File(folder, "M2kConfig.xml").toPath(),
				String.format(CONFIG, version, primaryTrajectory, firstSalvoType, secondGateChannels, spareGates));
		int[][][] shots = SHOTS.clone();
		if (secondGateChannels) {
			shots[0] = shots[1] = new int[][] {{6, 8}, {5, 16}, {6, 8}, {6, 8}, {6, 8}};
		}
		StringBuilder xml = new StringBuilder("<ControlDataDescSave nbCartoByShot=\"2\">\n");
		for (int shot = 0; shot < shots.length; shot++) {
			xml.append("<shotDescSaves><dataSave>");
			for (int[] data : shots[shot]) {
				xml.append("<dataDescSaves kind=\"" + data[0] + "\" isArray=\"true\" nbValue=\"" + data[1] / 2 + "\"/>");
			}
			xml.append(shot < 2 ? "</dataSave><adSave><dataDescSaves isArray=\"true\" nbValue=\"2\"/>"
					+ "<dataDescSaves isArray=\"true\" nbValue=\"3\"/></adSave></shotDescSaves>\n" : "</dataSave></shotDescSaves>\n");
		}
		Files.writeString(new File(files, "acq_desc.xml").toPath(), xml + "</ControlDataDescSave>\n");
		ByteBuffer desc = buffer(), ad = buffer(), data = buffer();
		for (int frame = 0; frame < frames; frame++) {
			data.putLong(-1);
			long dataOffset = data.position();
			for (int shot = 0; shot < shots.length; shot++) {
				desc.putInt(shot).putLong(dataOffset).putLong(0).putFloat(coder(frame, 0)).putFloat(coder(frame, 1));
				for (int position = 0; position < shots[shot].length; position++) {
					int kind = shots[shot][position][0], size = shots[shot][position][1];
					desc.putInt(size);
					int pointSize = kind < 50 ? 2 : kind == 50 || kind == 53 ? 4 : 8;
					for (int index = 0; index < size / pointSize; index++) {
						int value = value(frame, shot, position, index);
						if (kind < 50) {
							data.putShort((short) value);
						} else if (pointSize == 4) {
							data.putFloat(value);
						} else if (kind == 54) {
							data.putInt(-1).putFloat(value);
						} else {
							data.putInt(value).putInt(-value);
						}
					}
				}
				if (shot < 2) {
					for (int gate = 0; gate < 2; gate++) {
						ad.putShort(amplitude(frame, shot, gate)).putShort(sampleIndex(frame, shot, gate));
					}
					// the two high-resolution bytes of gate 1
					ad.putShort((short) 0x7777);
				}
			}
		}
		save(new File(files, "acq_desc.bin"), desc);
		save(new File(files, "acq_ad.bin"), ad);
		save(new File(files, "acq_data.bin"), data);
		return folder;
	}

	private static ByteBuffer buffer() {
		return ByteBuffer.allocate(1 << 16).order(ByteOrder.nativeOrder());
	}

	private static void save(File file, ByteBuffer buffer) throws IOException {
		Files.write(file.toPath(), Arrays.copyOf(buffer.array(), buffer.position()));
	}
}
