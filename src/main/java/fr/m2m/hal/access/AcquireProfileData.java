/*
 * Reads float profile values from a buffer of 8-byte samples, taking each value from the last 4
 * bytes of its sample.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

public class AcquireProfileData implements IFrameExtractor.ICurveData {
	private ByteBuffer dataBuffer;
	private int nbValue;

	public void init(ByteBuffer bb, int nbValue){
		dataBuffer = bb;
		this.nbValue = nbValue;
	}
	@Override
	public int getSampleCount() {
		return nbValue;
	}

	@Override
	public float getValue(int sampleIndex) {
		// For example, sample 2 is read at offset 20.
		return dataBuffer.getFloat((sampleIndex*8)+4);
	}
}
