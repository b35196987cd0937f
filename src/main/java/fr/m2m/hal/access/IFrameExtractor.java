package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Extrait les données des buffers lus par IFrameAccess.readFramePart.
 */
public interface IFrameExtractor {

	ITrigger extractTrigger(ByteBuffer triggerBuffer);

	IGain extractGain(ByteBuffer gainBuffer, int salvoId);

	ICurveData extractSignalData(ByteBuffer dataBuffer, int salvoId, int dataId, int compressionFactor, int shotIndex);

	IEchoData extractPeakEchoData(ByteBuffer dataBuffer, int salvoId, int dataId);

	IImageData extractImageData(ByteBuffer dataBuffer, int salvoId, int dataId);

	IEchoData extractHEchoData(ByteBuffer dataBuffer, int salvoId, int dataId);

	IEchoData extractVEchoData(ByteBuffer dataBuffer, int salvoId, int dataId);

	ICurveData extractProfileData(ByteBuffer dataBuffer, int salvoId, int dataId);

	ICurveData extractChannelData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex, int channelIndex);

	IPeakData extractPeakData(ByteBuffer byteBuffer, int salvoId, int dataId, int shotIndex);

	IFrameStatistics extractFrameStatisticsData(ByteBuffer dataBuffer);

	IShotStatistics extractShotStatisticsData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);

	IChannelSaturationData extractChannelSaturationData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);

	ISampleSaturationData extractSampleSaturationData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);

	IDataStatistics extractDataStatisticsData(ByteBuffer dataBuffer, int salvoId, int dataId);

	/** Trigger d'une trame : temps ou valeurs des codeuses. */
	interface ITrigger {
		float getTime();

		int getCoderCount();

		int getCoderValue(int coderIndex);
	}

	/** Courbe : A-scan, voie élémentaire ou profil. */
	interface ICurveData {
		int getSampleCount();

		float getValue(int sampleIndex);
	}

	/** Échos : pics d'une porte, échos TFM horizontaux ou verticaux. */
	interface IEchoData {
		int getPeakCount();

		boolean isValid(int peakIndex);

		boolean isSynchroLoss(int peakIndex);

		int getSampleIndex(int peakIndex);

		float getValue(int peakIndex);
	}

	/** Pic d'un tir. */
	interface IPeakData {
		boolean isValid();

		boolean isSynchroLoss();

		int getSampleIndex();

		float getValue();
	}

	/** Image TFM ou ATFM. */
	interface IImageData {
		int getRowCount();

		int getColumnCount();

		float getValue(int row, int column);
	}

	/** Gains d'une salve. */
	interface IGain {
	}

	/** Statistiques d'une trame. */
	interface IFrameStatistics {
	}

	/** Statistiques d'un tir. */
	interface IShotStatistics {
	}

	/** Saturation des voies. */
	interface IChannelSaturationData {
	}

	/** Saturation des échantillons. */
	interface ISampleSaturationData {
	}

	/** Statistiques d'une donnée. */
	interface IDataStatistics {
	}
}
