/*
 * Opens the acquisition folder named by the first argument through the Panther platform's
 * review-only frame services and prints what each available frame holds. For each frame it decodes
 * the trigger, then reads every kind of data that the frame description marks present for each
 * salvo and data id. Each read takes an address and a size from the description and fills a buffer
 * through read. That buffer goes to the extractor method of the same kind, with the same salvo,
 * data and shot. The static access is set first in main, shared with read, and closed after the
 * last frame.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.CaptureHALPlatformDesktopBuilder;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the host program's part: opens the acquisition folder given as argument through the
 * review frame service, and prints each frame's trigger and data as the frame description tells
 * them.
 */
public class ReadAcquisition {

	/**
	 * Set once at the start of main; read depends on it, so read must not run before that.
	 */
	private static IFrameAccess access;

	public static void main(String[] args) throws IOException {
		access = new CaptureHALPlatformDesktopBuilder().createPlatformForReviewOnly(EnumPlatform.PANTHER).openDataFile(new File(args[0]));
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		// Frame ids need not run from 0: the loop walks indexes and maps each one to the id that
		// every later call takes.
		for (int frameIndex = 0; frameIndex < access.getAvailableFrameCount(); frameIndex++) {
			int frame = access.getAvailableFrameId(frameIndex);
			IFrameExtractor.ITrigger trigger = extractor.extractTrigger(read(frame, info.getTriggerAddress(frame), info.getTriggerSize(frame)));
			StringBuilder coders = new StringBuilder();
			for (int coder = 0; coder < trigger.getCoderCount(); coder++) {
				coders.append(' ').append(trigger.getCoderValue(coder));
			}
			// A NaN time selects the coder form; with coders 0, 1275 and 43 on frame 1 the line
			// reads "Frame 1: coders 0 1275 43".
			System.out.println("Frame " + frame + (Float.isNaN(trigger.getTime()) ? ": coders" + coders : ": time " + trigger.getTime()));
			for (int salvo : info.getSalvoIds()) {
				for (int data : info.getDataIds(salvo)) {
					String gate = "  salvo " + salvo + " data " + data;
					// The presence check sits in the loop condition, so a data without signal
					// prints no A-scan line, and one with signal prints one line per shot of the
					// salvo.
					for (int shot = 0; info.hasSignalData(salvo, data) && shot < info.getShotCount(salvo); shot++) {
						// The sorted set's first element is the smallest compression factor, and
						// first() throws NoSuchElementException on an empty set. The same factor
						// goes to the address, the size and the extractor, so the decoding matches
						// the bytes read.
						int factor = info.getSignalCompressionFactors(salvo, data).first();
						ByteBuffer buffer = read(frame, info.getSignalDataAddress(frame, salvo, data, factor, shot), info.getSignalDataSize(frame, salvo, data, factor, shot));
						print(gate + " shot " + shot + " A-scan:", extractor.extractSignalData(buffer, salvo, data, factor, shot));
					}
					if (info.hasPeakEchoData(salvo, data)) {
						ByteBuffer buffer = read(frame, info.getPeakEchoDataAddress(frame, salvo, data), info.getPeakEchoDataSize(frame, salvo, data));
						print(gate + " peaks (amplitude@sample):", extractor.extractPeakEchoData(buffer, salvo, data));
					}
					for (int shot = 0; info.hasChannelData(salvo, data) && shot < info.getShotCount(salvo); shot++) {
						// The channel count is asked for each shot separately.
						for (int channel = 0; channel < info.getChannelCount(salvo, data, shot); channel++) {
							ByteBuffer buffer = read(frame, info.getChannelDataAddress(frame, salvo, data, shot, channel), info.getChannelDataSize(frame, salvo, data, shot, channel));
							print(gate + " shot " + shot + " channel " + channel + ":", extractor.extractChannelData(buffer, salvo, data, shot, channel));
						}
					}
					// Echoes and profile are looked for only inside this branch, so a data without
					// an image prints none of them.
					if (info.hasImageData(salvo, data)) {
						IFrameExtractor.IImageData image = extractor.extractImageData(read(frame, info.getImageDataAddress(frame, salvo, data), info.getImageDataSize(frame, salvo, data)), salvo, data);
						// Values follow row by row on one line; a 2x3 image prints six values, row
						// 0's three first.
						StringBuilder values = new StringBuilder(gate + " TFM image " + image.getRowCount() + "x" + image.getColumnCount() + ":");
						for (int row = 0; row < image.getRowCount(); row++) {
							for (int column = 0; column < image.getColumnCount(); column++) {
								values.append(' ').append(image.getValue(row, column));
							}
						}
						System.out.println(values);
						if (info.hasHEchoData(salvo, data)) {
							ByteBuffer buffer = read(frame, info.getHEchoDataAddress(frame, salvo, data), info.getHEchoDataSize(frame, salvo, data));
							print(gate + " horizontal echoes (value@sample):", extractor.extractHEchoData(buffer, salvo, data));
						}
						if (info.hasVEchoData(salvo, data)) {
							ByteBuffer buffer = read(frame, info.getVEchoDataAddress(frame, salvo, data), info.getVEchoDataSize(frame, salvo, data));
							print(gate + " vertical echoes (value@sample):", extractor.extractVEchoData(buffer, salvo, data));
						}
						if (info.hasProfileData(salvo, data)) {
							ByteBuffer buffer = read(frame, info.getProfileDataAddress(frame, salvo, data), info.getProfileDataSize(frame, salvo, data));
							print(gate + " profile:", extractor.extractProfileData(buffer, salvo, data));
						}
					}
				}
			}
		}
		access.close();
	}

	/**
	 * Allocates exactly size bytes through the access, then fills them from that frame at that
	 * address.
	 */
	private static ByteBuffer read(int frame, long address, int size) throws IOException {
		ByteBuffer buffer = access.allocateBuffer(size);
		access.readFramePart(frame, address, size, buffer);
		return buffer;
	}

	private static void print(String label, IFrameExtractor.ICurveData curve) {
		StringBuilder line = new StringBuilder(label);
		for (int sample = 0; sample < curve.getSampleCount(); sample++) {
			line.append(' ').append(curve.getValue(sample));
		}
		System.out.println(line);
	}

	/**
	 * Each peak prints as value@sample and a state, as in " 3.0@40 synchro-loss". Synchro loss is
	 * tested first, so it wins over isValid.
	 */
	private static void print(String label, IFrameExtractor.IEchoData echoes) {
		StringBuilder line = new StringBuilder(label);
		for (int peak = 0; peak < echoes.getPeakCount(); peak++) {
			line.append(' ').append(echoes.getValue(peak)).append('@').append(echoes.getSampleIndex(peak))
					.append(echoes.isSynchroLoss(peak) ? " synchro-loss" : echoes.isValid(peak) ? " valid" : " invalid");
		}
		System.out.println(line);
	}
}
