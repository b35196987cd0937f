package fr.m2m.hal;

/** Settings generator of a platform. */
public interface ISettingsGenerator {
}
