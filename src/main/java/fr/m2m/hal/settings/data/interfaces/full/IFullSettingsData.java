package fr.m2m.hal.settings.data.interfaces.full;

/** Full settings of an acquisition. */
public interface IFullSettingsData {
}
