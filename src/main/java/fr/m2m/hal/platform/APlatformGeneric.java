package fr.m2m.hal.platform;

import fr.m2m.hal.IPlatform;

import java.io.File;

/**
 * Base of the platforms: keeps their root folders.
 */
public abstract class APlatformGeneric implements IPlatform {

	/** Root folder of the HAL. */
	protected final File rootM2M;

	/** Temporary folder of the platform. */
	protected final File rootTmp;

	protected APlatformGeneric(File rootM2M, File rootTmp) {
		this.rootM2M = rootM2M;
		this.rootTmp = rootTmp;
	}
}
