/*
 * Stand-in for a gate of the configuration model of the outside library (see M2kData): what the
 * gate saves, and its high-resolution flag by mode.
 */
package fr.multi2000.porte;

public class Porte {

	private boolean saveAscan;
	private boolean saveAD;
	private boolean saveTfm;
	private boolean saveVoiesElem;
	private int nbEcho;
	private int mode;
	private boolean[] distanceModeHRs = {};

	public boolean getSaveAscan() {
		return saveAscan;
	}

	public boolean getSaveAD() {
		return saveAD;
	}

	public boolean getSaveTfm() {
		return saveTfm;
	}

	public boolean getSaveVoiesElem() {
		return saveVoiesElem;
	}

	public int getNbEcho() {
		return nbEcho;
	}

	public int getMode() {
		return mode;
	}

	public boolean getDistanceModeHRs(int index) {
		return distanceModeHRs[index];
	}

	public int getDistanceModeHRsLength() {
		return distanceModeHRs.length;
	}
}
