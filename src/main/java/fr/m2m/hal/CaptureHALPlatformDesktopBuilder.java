/*
 * Maps a platform enum to a PlatformPanther for the real system or the PC emulator, or to a
 * review-only frame service; any other value yields null.
 */
package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.PantherPlatformFrameService;
import fr.m2m.hal.platform.PlatformPanther;

import java.io.File;

public class CaptureHALPlatformDesktopBuilder implements IPlatformBuilder {

	public IPlatform createPlatform(File halRoot, File tmpRootRealSystem, File tmpRootPCEmu, EnumPlatform enumPlatform, EnumMuxUS muxUS) {
		switch (enumPlatform) {
		case PANTHER:
			return new PlatformPanther(halRoot, tmpRootRealSystem,muxUS, false);
		case PANTHER_EMU:
			// The emulator variant takes the PC-emulator temp root and passes true as the last
			// argument.
			return new PlatformPanther(halRoot, tmpRootPCEmu, muxUS, true);
		default:
			return null;
		}
	}

	@Override
	public IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform enumPlatform) {
		switch (enumPlatform) {
		case PANTHER:
		// Both variants fall through to the same frame service.
		case PANTHER_EMU:
			return new PantherPlatformFrameService();
		default:
			return null;
		}
	}

}
