/*
 * Stand-in for the configuration model of the outside library, read from M2kConfig.xml by the
 * XmlReader stand-in: only the parts that the HAL reads.
 */
package fr.m2m.multi2000.m2kdata;

import fr.m2m.multi2000.configurationdecontrole.ConfigurationDeControle;

public class M2kData {

	private String versionStr;
	private Acquisition acquisition;
	private ConfigurationDeControle configurationDeControle;

	public String getVersionStr() {
		return versionStr;
	}

	public Acquisition getAcquisition() {
		return acquisition;
	}

	public ConfigurationDeControle getConfigurationDeControle() {
		return configurationDeControle;
	}

	/** Acquisition settings. */
	public static class Acquisition {
		private Scenario scenario;

		public Scenario getScenario() {
			return scenario;
		}
	}

	/** Trajectories of the scan: a primary trajectory 0 is a time acquisition. */
	public static class Scenario {
		private int trajPrimaire;
		private boolean hasTrajSecondaire;
		private int trajSecondaire;

		public int getTrajPrimaire() {
			return trajPrimaire;
		}

		public boolean getHasTrajSecondaire() {
			return hasTrajSecondaire;
		}

		public int getTrajSecondaire() {
			return trajSecondaire;
		}
	}
}
