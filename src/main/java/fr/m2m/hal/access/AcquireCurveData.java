package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Permet d'exploiter les données de type courbe.
 */
public class AcquireCurveData implements IFrameExtractor.ICurveData{

	private ByteBuffer dataBuffer;
	private int nbValue;
	
	public void init(ByteBuffer bb, int nbValue) {
		dataBuffer = bb;
		this.nbValue = nbValue;
	}

	/**
	 * Indique le nombre de valeurs.
	 */
	public int getSampleCount() {
		return nbValue;
	}

	/**
	 * Obtient la valeur à la position indiquée.
	 */
	@Override
	public float getValue(int sampleIndex) {
		// Each sample is a signed 16-bit value at absolute byte offset sampleIndex*2. Index 3
		// reads bytes 6–7.
		return dataBuffer.getShort(sampleIndex * 2);
	}

}
