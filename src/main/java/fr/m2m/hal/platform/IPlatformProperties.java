package fr.m2m.hal.platform;

/** Properties of a platform. */
public interface IPlatformProperties {
}
