/*
 * Stand-in for a coder of the configuration model of the outside library (see M2kData).
 */
package fr.multi2000.configurationdecontrole;

public class Coder {

	private String name;
	private double resolution;

	public String getName() {
		return name;
	}

	public double getResolution() {
		return resolution;
	}
}
