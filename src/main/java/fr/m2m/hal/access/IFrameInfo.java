/*
 * Describes the layout of an acquisition's frames: which salvos and data ids exist and how many
 * shots each salvo has. For each kind of data it gives a presence check, plus an address and a
 * size in a given frame. A reader checks presence and passes the address and size to
 * IFrameAccess.readFramePart. It then gives the filled buffer to the IFrameExtractor method of the
 * same kind, with the same salvo, data and shot. Presence checks and counts take no frame id,
 * while every address and size does.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Description d'une trame : ce qu'elle contient, à quelle adresse et sur quelle taille.
 */
public interface IFrameInfo {

	/**
	 * Each id is then given to getDataIds and getShotCount as their salvo parameter.
	 */
	Set<Integer> getSalvoIds();

	long getFrameSize(int frameId);

	long getTriggerAddress(int frameId);

	int getTriggerSize(int frameId);

	/**
	 * Decodes a trigger like IFrameExtractor.extractTrigger, though in the tests its coder values
	 * can differ by one: 42 here against 43 there.
	 */
	IFrameExtractor.ITrigger extractTrigger(int frameId, ByteBuffer triggerBuffer);

	int getShotCount(int salvoIndex);

	boolean hasGain(int salvoIndex);

	long getGainAddress(int frameId, int salvoIndex);

	int getGainSize(int frameId, int salvoIndex);

	Set<Integer> getDataIds(int salvoIndex);

	boolean hasSignalData(int salvoIndex, int dataId);

	/**
	 * Sorted ascending, so first() gives the smallest factor; the chosen factor must be passed to
	 * the address, the size and the extractor alike.
	 */
	SortedSet<Integer> getSignalCompressionFactors(int salvoIndex, int dataId);

	long getSignalDataAddress(int frameId, int salvoIndex, int dataId, int compressionFactor, int shotIndex);

	int getSignalDataSize(int frameId, int salvoIndex, int dataId, int compressionFactor, int shotIndex);

	boolean hasPeakEchoData(int salvoIndex, int dataId);

	long getPeakEchoDataAddress(int frameId, int salvoIndex, int dataId);

	int getPeakEchoDataSize(int frameId, int salvoIndex, int dataId);

	boolean hasImageData(int salvoIndex, int dataId);

	long getImageDataAddress(int frameId, int salvoIndex, int dataId);

	int getImageDataSize(int frameId, int salvoIndex, int dataId);

	boolean hasHEchoData(int salvoIndex, int dataId);

	long getHEchoDataAddress(int frameId, int salvoIndex, int dataId);

	int getHEchoDataSize(int frameId, int salvoIndex, int dataId);

	boolean hasVEchoData(int salvoIndex, int dataId);

	long getVEchoDataAddress(int frameId, int salvoIndex, int dataId);

	int getVEchoDataSize(int frameId, int salvoIndex, int dataId);

	boolean hasProfileData(int salvoIndex, int dataId);

	long getProfileDataAddress(int frameId, int salvoIndex, int dataID);

	int getProfileDataSize(int frameId, int salvoIndex, int dataID);

	boolean hasChannelData(int salvoIndex, int dataId);

	/**
	 * Counted per shot, so the signature lets shots of one data have different channel counts.
	 */
	int getChannelCount(int salvoId, int dataId, int shotIndex);

	long getChannelDataAddress(int frameId, int salvoId, int dataId, int shotIndex, int channelIndex);

	int getChannelDataSize(int frameId, int salvoId, int dataId, int shotIndex, int channelIndex);

	boolean hasPeakData(int salvoId, int dataId);

	long getPeakDataAddress(int frameId, int salvoId, int dataId, int shotIndex);

	int getPeakDataSize(int frameId, int salvoId, int dataId, int shotIndex);

	double[] getCoderResolution();

	/**
	 * A version 9.2.14 file in the tests gives {2.5, 1}, the X and Y trajectory starts of its
	 * configuration.
	 */
	double[] getAcquisitionOffset();

	boolean hasChannelSaturationData(int salvoId, int dataId);

	long getChannelSaturationDataAddress(int frameId, int salvoId, int dataId, int shotIndex);

	int getChannelSaturationDataSize(int frameId, int salvoId, int dataId, int shotIndex);

	boolean hasSampleSaturationData(int salvoId, int dataId);

	long getSampleSaturationDataAddress(int frameId, int salvoId, int dataId, int shotIndex);

	int getSampleSaturationDataSize(int frameId, int salvoId, int dataId, int shotIndex);

	boolean hasShotStatistics(int salvoId, int shotIndex);

	long getShotStatisticsDataAddress(int frameId, int salvoId, int dataId, int shotIndex);

	int getShotStatisticsDataSize(int frameId, int salvoId, int dataId, int shotIndex);

	boolean hasFrameStatistics();

	long getFrameStatisticsDataAddress(int frameId);

	int getFrameStatisticsDataSize(int frameId);

	boolean hasDataStatistics(int salvoId, int dataId);

	long getDataStatisticsDataAddress(int frameId, int salvoId, int dataId);

	int getDataStatisticsDataSize(int frameId, int salvoId, int dataId);
}
