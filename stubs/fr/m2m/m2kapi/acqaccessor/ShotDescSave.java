/*
 * Stand-in for a shot of the acquisition descriptor of the outside library (see
 * ControlDataDescSaveEx): the data it saves in acq_data.bin, and its peaks in acq_ad.bin.
 */
package fr.m2m.m2kapi.acqaccessor;

public class ShotDescSave {

	private DataSetSave dataSave;
	private DataSetSave adSave;

	public DataSetSave getDataSave() {
		return dataSave;
	}

	/**
	 * @return the peaks of the shot, or null where it saves none
	 */
	public DataSetSave getADSave() {
		return adSave;
	}

	/** A list of data descriptions. */
	public static class DataSetSave {
		private DataDescSave[] dataDescSaves = {};

		public DataDescSave[] getDataDescSaves() {
			return dataDescSaves;
		}

		public int getDataDescSavesLength() {
			return dataDescSaves.length;
		}
	}
}
