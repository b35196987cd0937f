package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Permet d'exploiter les données de type échos.
 */
public class AcquireEchoData implements IFrameExtractor.IEchoData{

	ByteBuffer bufferData;
	int salvoId;
	int gateId;
	int nbPeak;
	
    public void init(ByteBuffer bufferData, int salvoId, int gateId, int nbPeak) {
		this.bufferData = bufferData;
		this.salvoId = salvoId;
		this.gateId = gateId;
		this.nbPeak = nbPeak;
	}

	/**
	 * retourne le nombre d'échos.
	 */
	@Override
	public int getPeakCount() {
		return nbPeak;
	}

	/**
	 * Indique si l'écho est valide.
	 */
	@Override
	public boolean isValid(int peakIndex) {
		short val = getValueBin(peakIndex);
		// Any amplitude below 6 is invalid, so a synchro-loss value of 3 is also invalid.
		if (val < 6) {
			return false;
		}
		return true;
	}
	
	/**
	 * Indique si l'écho constitue une perte de synchro.
	 */
	@Override
	public boolean isSynchroLoss(int peakIndex) {
		short val = getValueBin(peakIndex);
		if (val == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Indique la position en tpo.
	 */
	public int getSampleIndex(int peakIndex) {
		return bufferData.getShort( peakIndex * 4 + 2);
	}

	/**
	 * Retourne l'amplitude de l'écho.
	 */
	@Override
	public float getValue(int peakIndex) {
		return getValueBin(peakIndex);
	}

	private short getValueBin(int peakIndex) {
		// Each peak takes 4 bytes: amplitude short at offset 0, sample-index short at offset 2.
		// Peak 2 reads bytes 8 and 10.
		return bufferData.getShort( peakIndex * 4);
	}
}
