package fr.m2m.hal;

/** Information on an acquisition, given by a platform. */
public interface IAcquisitionInformation {
}
