package fr.m2m.hal;

/** Acquisition engine of a platform. */
public interface IPlatformAcquisitionEngine {
}
