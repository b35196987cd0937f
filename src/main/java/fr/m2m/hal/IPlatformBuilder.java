package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;

/**
 * Creates the platforms.
 */
public interface IPlatformBuilder {

	/**
	 * Creates a platform.
	 *
	 * @param halRoot root folder of the HAL
	 * @param tmpRootRealSystem temporary folder of the real system
	 * @param tmpRootPCEmu temporary folder of the PC emulation
	 * @param enumPlatform platform to create
	 * @param muxUS ultrasonic multiplexer
	 * @return the platform, or null if this builder does not create it
	 */
	IPlatform createPlatform(File halRoot, File tmpRootRealSystem, File tmpRootPCEmu, EnumPlatform enumPlatform, EnumMuxUS muxUS);

	/**
	 * Creates the frame services of a platform, to review acquisitions without hardware.
	 *
	 * @param enumPlatform platform
	 * @return the frame services, or null if this builder does not create them
	 */
	IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform enumPlatform);
}
