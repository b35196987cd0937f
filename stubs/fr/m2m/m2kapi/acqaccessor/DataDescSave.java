/*
 * Stand-in for a data description of the acquisition descriptor of the outside library (see
 * ControlDataDescSaveEx).
 */
package fr.m2m.m2kapi.acqaccessor;

public class DataDescSave {

	/**
	 * Kind of the data: 5 A-scan, 6 elementary channel, 50 TFM image, 51 horizontal echoes,
	 * 52 vertical echoes, 53 ATFM image, 54 ATFM profile.
	 */
	private int kind;
	private boolean isArray;
	private int nbValue;

	public int getKind() {
		return kind;
	}

	public boolean getIsArray() {
		return isArray;
	}

	public int getNbValue() {
		return nbValue;
	}
}
