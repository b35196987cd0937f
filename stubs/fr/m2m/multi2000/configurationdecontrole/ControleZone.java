/*
 * Stand-in for a control zone of the configuration model of the outside library (see M2kData).
 */
package fr.m2m.multi2000.configurationdecontrole;

public class ControleZone {

	private Rafale[] rafales = {};

	public Rafale[] getRafales() {
		return rafales;
	}

	public int getRafalesLength() {
		return rafales.length;
	}
}
