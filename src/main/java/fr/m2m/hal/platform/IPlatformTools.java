package fr.m2m.hal.platform;

/** Tools of a platform. */
public interface IPlatformTools {
}
