/*
 * Stand-in for the control configuration of the configuration model of the outside library
 * (see M2kData): mechanics and ultrasonic settings.
 */
package fr.m2m.multi2000.configurationdecontrole;

import fr.multi2000.configurationdecontrole.Coder;

public class ConfigurationDeControle {

	private ParametresMecanique parametresMecanique;
	private ReglageUs[] reglagesUs = {};

	public ParametresMecanique getParametresMecanique() {
		return parametresMecanique;
	}

	public ReglageUs getReglagesUs(int index) {
		return reglagesUs[index];
	}

	/** Coders and trajectories. */
	public static class ParametresMecanique {
		private Coder[] coders = {};
		private Trajectoire[] trajectoires = {};

		public Coder[] getCoders() {
			return coders;
		}

		public Trajectoire getTrajectoires(int index) {
			return trajectoires[index];
		}
	}

	/** A trajectory: its axis and its start. */
	public static class Trajectoire {
		private String axe;
		private double debut;

		public String getAxe() {
			return axe;
		}

		public double getDebut() {
			return debut;
		}
	}

	/** An ultrasonic setting. */
	public static class ReglageUs {
		private Controle controle;

		public Controle getControle() {
			return controle;
		}
	}

	/** The control zones of an ultrasonic setting. */
	public static class Controle {
		private ControleZone[] controleZones = {};

		public ControleZone getControleZones(int index) {
			return controleZones[index];
		}
	}
}
