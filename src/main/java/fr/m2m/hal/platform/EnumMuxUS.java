package fr.m2m.hal.platform;

/** Ultrasonic multiplexers that a platform can drive. */
public enum EnumMuxUS {
}
