package fr.m2m.hal.fw;

/** Firmware categories of a platform. */
public enum EnumFirmwareCategory {
}
