/*
 * Holds one decoded trigger: a time plus integer coder values, shifted so that index 0 is a
 * reserved slot.
 */
package fr.m2m.hal.access;

public class AcquireTrigger implements IFrameExtractor.ITrigger {
	public float time;
	public int coderCount;
	public int[] values;
	
	@Override
	public float getTime() {
		return time;
	}

	@Override
	public int getCoderCount() {
		return coderCount+1;
	}

	@Override
	public int getCoderValue(int coderIndex) {
		// Index 0 always returns 0 and index 1 reads values[0], so 2 values give a count of 3.
		if(coderIndex==0)return 0;
		return values[coderIndex-1];
	}

	public void init(float time, int[]values) {
		this.time = time;
		this.values = values;
		if (values == null) {
			this.coderCount = 0;
		} else {
			this.coderCount = values.length;
		}
		
	}
}
