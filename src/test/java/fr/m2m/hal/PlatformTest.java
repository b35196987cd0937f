/*
 * Checks CaptureHALPlatformDesktopBuilder: for every EnumPlatform value it builds a
 * PlatformPanther and a review-only PantherPlatformFrameService. The openDataFile tests run the
 * same checks on both the full platform and the review-only service, over folders written by
 * AcquisitionWriter. They cover trigger counts, the error for a folder lacking its configuration
 * or descriptor, and a configuration at odds with the descriptor. The last test checks the HCM
 * system the platform keeps.
 */
package fr.m2m.hal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.PantherPlatformFrameService;
import fr.m2m.hal.platform.PlatformPanther;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final CaptureHALPlatformDesktopBuilder builder = new CaptureHALPlatformDesktopBuilder();

	private IPlatform platform(EnumPlatform enumPlatform) {
		File root = tmp.getRoot();
		// The temporary root serves for all three folder arguments; the last argument is null.
		return builder.createPlatform(root, root, root, enumPlatform, null);
	}

	@Test
	public void builderCreatesEachPantherPlatformAndTheReviewService() {
		for (EnumPlatform enumPlatform : EnumPlatform.values()) {
			IPlatform platform = platform(enumPlatform);
			assertTrue(platform instanceof PlatformPanther);
			assertEquals(enumPlatform, platform.getPlatform());
			assertTrue(builder.createPlatformForReviewOnly(enumPlatform) instanceof PantherPlatformFrameService);
		}
	}

	@Test
	public void openDataFileCountsTheTriggers() throws IOException {
		AcquisitionWriter writer = new AcquisitionWriter();
		writer.frames = 3;
		File folder = writer.write(tmp.newFolder());
		for (IPlatformFrameServices services : List.of(platform(EnumPlatform.PANTHER), builder.createPlatformForReviewOnly(EnumPlatform.PANTHER))) {
			IFrameAccess access = services.openDataFile(folder);
			assertEquals(3, access.getAvailableFrameCount());
			assertTrue(access.isFrameAvailable(0));
			assertTrue(access.isFrameAvailable(2));
			// Available frames run from 0 to the count minus one: with 3 frames, -1 and 3 are both
			// out of range.
			assertFalse(access.isFrameAvailable(-1));
			assertFalse(access.isFrameAvailable(3));
			access.close();
		}
	}

	@Test
	public void openDataFileWithoutConfigurationOrDescriptorIsBadFileFormat() throws IOException {
		// This empty folder lacks both M2kConfig.xml and acq_desc.xml, while the written one below
		// loses only its descriptor.
		File folder = tmp.newFolder();
		File withoutDescriptor = new AcquisitionWriter().write(tmp.newFolder());
		Files.delete(withoutDescriptor.toPath().resolve("acq_files/acq_desc.xml"));
		for (IPlatformFrameServices services : List.of(platform(EnumPlatform.PANTHER_EMU), builder.createPlatformForReviewOnly(EnumPlatform.PANTHER_EMU))) {
			// Both cases must fail with this exact message, not just any IOException.
			assertEquals("Bad file format.", assertThrows(IOException.class, () -> services.openDataFile(folder)).getMessage());
			assertEquals("Bad file format.", assertThrows(IOException.class, () -> services.openDataFile(withoutDescriptor)).getMessage());
		}
	}

	@Test
	public void openDataFileFailsWhereConfigurationAndDescriptorDisagree() throws IOException {
		File folder = new AcquisitionWriter().write(tmp.newFolder());
		// The configuration sits at the folder root, beside the acq_files subfolder.
		Path config = folder.toPath().resolve("M2kConfig.xml");
		// three channels a shot where the descriptor holds two
		Files.writeString(config, Files.readString(config).replace("nbVoiesReception=\"2\"", "nbVoiesReception=\"3\""));
		for (IPlatformFrameServices services : List.of(platform(EnumPlatform.PANTHER), builder.createPlatformForReviewOnly(EnumPlatform.PANTHER))) {
			// Only the exception type is checked here, not its message.
			assertThrows(IOException.class, () -> services.openDataFile(folder));
		}
	}

	@Test
	public void hcmSystemIsInitializedOnceAndKept() {
		// The cast holds because the builder makes a PlatformPanther for every EnumPlatform, as
		// the first test shows.
		PlatformPanther platform = (PlatformPanther) platform(EnumPlatform.PANTHER);
		IHCMSystem hcmSystem = platform.getHCMSystem();
		assertTrue(hcmSystem.isFullyInitialized());
		// A second call returns the same instance rather than a new one.
		assertSame(hcmSystem, platform.getHCMSystem());
	}
}
