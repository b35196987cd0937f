/*
 * Checks what an acquisition folder written by AcquisitionWriter into a temporary folder reads
 * back as. It reads the frame description through IFrameInfo, and reads coder positions, folder
 * size and descriptor bytes through AcquireFileDataAccess. Each test sets the writer's fields
 * before calling frameInfo() or write, then reads the folder that call produced. The last two
 * tests also read on a second thread while the test thread reads or closes.
 */
package fr.m2m.hal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.m2m.hal.access.AcquireFileDataAccess;
import fr.m2m.hal.access.IFrameInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrameInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AcquisitionWriter writer = new AcquisitionWriter();

	/**
	 * Each call opens a new empty temporary folder, so two calls in one test never share files.
	 */
	private IFrameInfo frameInfo() throws IOException {
		return writer.open(tmp.newFolder()).getFrameInfo();
	}

	@Test
	public void frameDescriptionTellsSalvosDataAndCoders() throws IOException {
		writer.tfmGates = 3;
		IFrameInfo info = frameInfo();
		assertEquals(Set.of(0, 1), info.getSalvoIds());
		assertFalse(info.getSalvoIds().contains(2));
		assertEquals(Set.of(0, 1), info.getDataIds(0));
		assertEquals(Set.of(0, 1), info.getDataIds(1));
		assertEquals(2, info.getShotCount(0));
		assertEquals(1, info.getShotCount(1));
		assertTrue(info.hasSignalData(0, 0) && info.hasPeakEchoData(0, 0) && info.hasChannelData(0, 0));
		assertTrue(info.hasPeakEchoData(0, 1));
		// Data 1 of salvo 0 holds peaks only: no signal or channel data, and salvo 0 has no image
		// or profile data at all.
		assertFalse(info.hasSignalData(0, 1) || info.hasChannelData(0, 1) || info.hasImageData(0, 0) || info.hasProfileData(0, 0));
		assertTrue(info.hasImageData(1, 0) && info.hasImageData(1, 30) && info.hasHEchoData(1, 0) && info.hasVEchoData(1, 0));
		assertTrue(info.hasProfileData(1, 0));
		assertFalse(info.hasImageData(1, 1) || info.hasSignalData(1, 0) || info.hasPeakEchoData(1, 0));
		// Two coders, with resolutions 100 and 10 and both offsets 0.
		assertArrayEquals(new double[] {100, 10}, info.getCoderResolution(), 0);
		assertArrayEquals(new double[] {0, 0}, info.getAcquisitionOffset(), 0);
	}

	@Test
	public void typeSixSalvoHasOneData() throws IOException {
		writer.firstSalvoType = 6;
		assertEquals(Set.of(0), frameInfo().getDataIds(0));
	}

	@Test
	public void fileDataAccessGivesCoderPositionsAndFolderSize() throws Exception {
		File folder = writer.write(tmp.newFolder());
		AcquireFileDataAccess fileDataAccess = new AcquireFileDataAccess();
		// open takes the acq_files subfolder with a trailing separator, not the acquisition folder
		// itself.
		fileDataAccess.open(folder + File.separator + "acq_files" + File.separator);
		assertArrayEquals(new double[] {AcquisitionWriter.coder(1, 0), AcquisitionWriter.coder(1, 1)}, fileDataAccess.getCoderPos(1, null), 0);
		long size;
		// The expected size sums every regular file under the whole folder, M2kConfig.xml
		// included; the try closes the walk stream.
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			size = files.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
		assertEquals(size, fileDataAccess.getBinDataSize());
		// coder positions read on another thread move nothing under the descriptor reads
		AtomicBoolean stop = new AtomicBoolean();
		Thread coders = new Thread(() -> {
			try {
				// Each call passes back the array from the previous call, starting from null as in
				// the first check.
				for (double[] coder = null; !stop.get(); ) {
					coder = fileDataAccess.getCoderPos(1, coder);
				}
			} catch (IOException exc) {
				throw new UncheckedIOException(exc);
			}
		});
		coders.start();
		ByteBuffer buffer = AcquireFileDataAccess.allocateBufferNative(8);
		// Every one of the 20000 reads must find coder(0, 1) as the float at byte 4, so any read
		// disturbed by the coder thread fails the test.
		for (int i = 0; i < 20000; i++) {
			// clear() resets position and limit so each read fills the buffer from byte 0.
			buffer.clear();
			fileDataAccess.readDesc(0, buffer, 0, 8);
			assertEquals(AcquisitionWriter.coder(0, 1), buffer.getFloat(4), 0);
		}
		// Stop and join the coder thread before close(), so none of its reads runs against closed
		// files.
		stop.set(true);
		coders.join();
		fileDataAccess.close();
	}

	@Test
	public void closeAfterReadsInterruptedInTheirIoClosesTheFiles() throws Exception {
		File folder = writer.write(tmp.newFolder());
		// Fifty rounds, since the point where the 1 ms sleep lets the interrupt land varies from
		// run to run.
		for (int round = 0; round < 50; round++) {
			AcquireFileDataAccess fileDataAccess = new AcquireFileDataAccess();
			fileDataAccess.open(folder + File.separator + "acq_files" + File.separator);
			Thread reader = new Thread(() -> {
				ByteBuffer buffer = AcquireFileDataAccess.allocateBufferNative(8);
				try {
					// The loop ends once the interrupt flag is seen; the interrupt may also land
					// inside readDesc itself.
					while (!Thread.currentThread().isInterrupted()) {
						buffer.clear();
						fileDataAccess.readDesc(1, buffer, 0, 8);
					}
				} catch (IOException exc) {
					throw new UncheckedIOException(exc);
				}
			});
			reader.start();
			Thread.sleep(1);
			reader.interrupt();
			reader.join();
			// close() must still complete after the reader's loop was cut short.
			fileDataAccess.close();
		}
	}
}
