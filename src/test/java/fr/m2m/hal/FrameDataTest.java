/*
 * Writes an acquisition with AcquisitionWriter, opens it through the review service and checks
 * each kind of data the way a host program reads it. The address and size come from the frame
 * description, readFramePart fills a buffer from the access, and the extractor decodes it.
 * Expected values come from the writer's value, coder, amplitude and sampleIndex formulas. A test
 * changes writer fields before open, because open writes the folder from them. Every test must
 * call open, because close runs after each test and uses access.
 */
package fr.m2m.hal;

import static fr.m2m.hal.AcquisitionWriter.amplitude;
import static fr.m2m.hal.AcquisitionWriter.coder;
import static fr.m2m.hal.AcquisitionWriter.sampleIndex;
import static fr.m2m.hal.AcquisitionWriter.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads each kind of data of the frames that AcquisitionWriter writes, as a host program does:
 * address and size from the frame description, readFramePart, then the extractor.
 */
public class FrameDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so field changes on the writer stay within one
	 * test.
	 */
	private final AcquisitionWriter writer = new AcquisitionWriter();
	private IFrameAccess access;
	private IFrameInfo info;
	private IFrameExtractor extractor;

	private void open() throws IOException {
		access = writer.open(tmp.newFolder());
		info = access.getFrameInfo();
		extractor = access.createFrameExtractor();
	}

	@After
	public void close() {
		access.close();
	}

	private ByteBuffer read(int frame, long address, int size) throws IOException {
		ByteBuffer buffer = access.allocateBuffer(size);
		access.readFramePart(frame, address, size, buffer);
		return buffer;
	}

	private ByteBuffer readTrigger(int frame) throws IOException {
		return read(frame, info.getTriggerAddress(frame), info.getTriggerSize(frame));
	}

	/**
	 * Frame 1's raw coders are 12.75 and 4.27. 1275 fits 12.75 × 100, and 43 against 42 fits 4.27
	 * × 10 = 42.7, rounded by the extractor and truncated by the frame description.
	 */
	@Test
	public void triggerGivesRoundedCodersAndTruncatedFrameInfoCoders() throws IOException {
		open();
		IFrameExtractor.ITrigger trigger = extractor.extractTrigger(readTrigger(1));
		assertEquals(3, trigger.getCoderCount());
		assertEquals(0, trigger.getCoderValue(0));
		assertEquals(1275, trigger.getCoderValue(1));
		assertEquals(43, trigger.getCoderValue(2));
		assertTrue(Float.isNaN(trigger.getTime()));
		trigger = info.extractTrigger(1, readTrigger(1));
		assertEquals(1275, trigger.getCoderValue(1));
		assertEquals(42, trigger.getCoderValue(2));
	}

	/**
	 * With the trajectory starts removed, 1025 is (12.75 − 2.5) × 100 and 33 is (4.27 − 1) × 10 =
	 * 32.7 rounded.
	 */
	@Test
	public void triggerOfOlderFilesRemovesTheTrajectoryStarts() throws IOException {
		writer.version = "9.2.14";
		open();
		assertArrayEquals(new double[] {2.5, 1}, info.getAcquisitionOffset(), 0);
		IFrameExtractor.ITrigger trigger = extractor.extractTrigger(readTrigger(1));
		assertEquals(1025, trigger.getCoderValue(1));
		assertEquals(33, trigger.getCoderValue(2));
	}

	/**
	 * A primary trajectory of 0 makes a time acquisition: the time is frame 1's first raw value,
	 * 12.75, and one coder is left.
	 */
	@Test
	public void triggerOfTimeAcquisitionGivesTheTime() throws IOException {
		writer.primaryTrajectory = 0;
		open();
		IFrameExtractor.ITrigger trigger = extractor.extractTrigger(readTrigger(1));
		assertEquals(coder(1, 0), trigger.getTime(), 0);
		assertEquals(1, trigger.getCoderCount());
	}

	/**
	 * Data 0's A-scan is position 1 of each shot: 16 bytes of 2-byte points, so 8 samples; frame
	 * 1, shot 0, sample 3 is 1013.
	 */
	@Test
	public void signalDataOfEachShotOfEachFrame() throws IOException {
		open();
		for (int frame = 0; frame < 2; frame++) {
			for (int shot = 0; shot < 2; shot++) {
				ByteBuffer buffer = read(frame, info.getSignalDataAddress(frame, 0, 0, 0, shot), info.getSignalDataSize(frame, 0, 0, 0, shot));
				IFrameExtractor.ICurveData curve = extractor.extractSignalData(buffer, 0, 0, 0, shot);
				assertEquals(8, curve.getSampleCount());
				for (int i = 0; i < 8; i++) {
					assertEquals(value(frame, shot, 1, i), curve.getValue(i), 0);
				}
			}
		}
	}

	/**
	 * Frame 0's first shot carries amplitudes 3 (synchro loss, gate 0) and 4 (invalid, gate 1);
	 * every peak of shot 1 is valid.
	 */
	@Test
	public void peakEchoDataGathersTheGatePeaksOfEveryShot() throws IOException {
		open();
		for (int gate = 0; gate < 2; gate++) {
			ByteBuffer buffer = read(0, info.getPeakEchoDataAddress(0, 0, gate), info.getPeakEchoDataSize(0, 0, gate));
			IFrameExtractor.IEchoData peaks = extractor.extractPeakEchoData(buffer, 0, gate);
			assertEquals(2, peaks.getPeakCount());
			for (int shot = 0; shot < 2; shot++) {
				assertEquals(amplitude(0, shot, gate), peaks.getValue(shot), 0);
				assertEquals(sampleIndex(0, shot, gate), peaks.getSampleIndex(shot));
				assertEquals(shot == 1, peaks.isValid(shot));
				assertEquals(shot == 0 && gate == 0, peaks.isSynchroLoss(shot));
			}
		}
		// one shot's peak: shot 0 of gate 0 starts the gate's peaks, shot 1 of gate 1 does not
		for (int gate = 0; gate < 2; gate++) {
			// The gate doubles as the shot index: shot 0 of gate 0, then shot 1 of gate 1, with
			// amplitudes 23 and 31.
			ByteBuffer buffer = read(1, info.getPeakDataAddress(1, 0, gate, gate), info.getPeakDataSize(1, 0, gate, gate));
			IFrameExtractor.IPeakData peak = extractor.extractPeakData(buffer, 0, gate, gate);
			assertEquals(amplitude(1, gate, gate), peak.getValue(), 0);
			assertEquals(sampleIndex(1, gate, gate), peak.getSampleIndex());
			assertTrue(peak.isValid());
			assertFalse(peak.isSynchroLoss());
		}
	}

	@Test
	public void channelDataOfEachChannelOfEachGate() throws IOException {
		writer.secondGateChannels = true;
		open();
		assertEquals(2, info.getChannelCount(0, 0, 1));
		// gate 0's channels are the shot's data 0 and 2, gate 1's its data 3 and 4
		for (int gate = 0; gate < 2; gate++) {
			for (int channel = 0; channel < 2; channel++) {
				ByteBuffer buffer = read(1, info.getChannelDataAddress(1, 0, gate, 1, channel), info.getChannelDataSize(1, 0, gate, 1, channel));
				IFrameExtractor.ICurveData curve = extractor.extractChannelData(buffer, 0, gate, 1, channel);
				// Each channel is an 8-byte data of 2-byte points, so 4 samples; frame 1, shot 1,
				// gate 1, channel 1, sample 2 is value(1, 1, 4, 2) = 1142.
				assertEquals(4, curve.getSampleCount());
				for (int i = 0; i < 4; i++) {
					assertEquals(value(1, 1, gate == 0 ? 2 * channel : 3 + channel, i), curve.getValue(i), 0);
				}
			}
		}
	}

	@Test
	public void tfmAndAtfmImages() throws IOException {
		open();
		// Each row holds a data id, its column count and its position in salvo 1's shot, which is
		// the writer's shot 2. The 24 bytes of floats make the 2x3 TFM and the 16 bytes make the
		// 2x2 ATFM.
		int[][] images = {{0, 3, 0}, {30, 2, 3}};
		for (int[] image : images) {
			ByteBuffer buffer = read(1, info.getImageDataAddress(1, 1, image[0]), info.getImageDataSize(1, 1, image[0]));
			IFrameExtractor.IImageData data = extractor.extractImageData(buffer, 1, image[0]);
			assertEquals(2, data.getRowCount());
			assertEquals(image[1], data.getColumnCount());
			for (int row = 0; row < 2; row++) {
				for (int column = 0; column < image[1]; column++) {
					// Row-major order: TFM row 1, column 2 is index 5, so value(1, 2, 0, 5) =
					// 1205.
					assertEquals(value(1, 2, image[2], row * image[1] + column), data.getValue(row, column), 0);
				}
			}
		}
	}

	@Test
	public void tfmEchoesAndProfile() throws IOException {
		open();
		IFrameExtractor.IEchoData hEchoes = extractor.extractHEchoData(read(1, info.getHEchoDataAddress(1, 1, 0), info.getHEchoDataSize(1, 1, 0)), 1, 0);
		IFrameExtractor.IEchoData vEchoes = extractor.extractVEchoData(read(1, info.getVEchoDataAddress(1, 1, 0), info.getVEchoDataSize(1, 1, 0)), 1, 0);
		IFrameExtractor.IEchoData[] echoes = {hEchoes, vEchoes};
		// Positions 1 and 2 hold 24 and 16 bytes of 8-byte points, giving 3 and 2 echoes. Each
		// point's int is the sample index, and the negated int is the value.
		for (int position = 1; position <= 2; position++) {
			IFrameExtractor.IEchoData echo = echoes[position - 1];
			assertEquals(4 - position, echo.getPeakCount());
			for (int i = 0; i < echo.getPeakCount(); i++) {
				assertEquals(value(1, 2, position, i), echo.getSampleIndex(i));
				assertEquals(-value(1, 2, position, i), echo.getValue(i), 0);
			}
		}
		ByteBuffer buffer = read(1, info.getProfileDataAddress(1, 1, 0), info.getProfileDataSize(1, 1, 0));
		IFrameExtractor.ICurveData profile = extractor.extractProfileData(buffer, 1, 0);
		assertEquals(2, profile.getSampleCount());
		// The profile is position 4: 16 bytes of 8-byte points make 2 samples, each float
		// following a -1 int; sample 1 is 1241.
		assertEquals(value(1, 2, 4, 1), profile.getValue(1), 0);
	}

	@Test
	public void interruptedReadGivesAClearedBufferAndKeepsTheInterrupt() throws IOException {
		open();
		ByteBuffer buffer = access.allocateBuffer(16);
		// The interrupt is raised before the read. The read must not throw, and must leave
		// position 0 and a zero first short.
		Thread.currentThread().interrupt();
		access.readFramePart(1, info.getSignalDataAddress(1, 0, 0, 0, 1), 16, buffer);
		// Thread.interrupted also clears the flag, so the interrupt does not reach later tests on
		// this thread.
		assertTrue(Thread.interrupted());
		assertEquals(0, buffer.position());
		assertEquals(0, buffer.getShort(0));
	}
}
