package fr.m2m.hal.fw.properties;

/** Properties of a firmware. */
public interface IHALFirmwareProperties {
}
