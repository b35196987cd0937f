package fr.m2m.hal.platform;

/** Platforms that the builder can create. */
public enum EnumPlatform {
	/** Real Panther system. */
	PANTHER,
	/** Panther emulated on a PC. */
	PANTHER_EMU
}
