/*
 * Stand-in for a salvo of the configuration model of the outside library (see M2kData): its
 * gates, its sequences of shots and its TFM zones.
 */
package fr.m2m.multi2000.configurationdecontrole;

import fr.multi2000.porte.Porte;

public class Rafale {

	private int nbSignauxTotal;
	private ParametresGeneraux parametresGeneraux;
	private Sequence[] sequences = {};
	private TFMParam tfmParam;
	private TFMParam atfmParam;

	public int getNbSignauxTotal() {
		return nbSignauxTotal;
	}

	public ParametresGeneraux getParametresGeneraux() {
		return parametresGeneraux;
	}

	public Sequence getSequences(int index) {
		return sequences[index];
	}

	public int getSequencesLength() {
		return sequences.length;
	}

	public TFMParam getTFMParam() {
		return tfmParam;
	}

	public TFMParam getATFMParam() {
		return atfmParam;
	}

	/** Type of the salvo (6 and 7 for the TFM types) and its gates. */
	public static class ParametresGeneraux {
		private int typeReglage;
		private DefPortes defPortes;

		public int getTypeReglage() {
			return typeReglage;
		}

		public DefPortes getDefPortes() {
			return defPortes;
		}
	}

	/** The gates of a salvo. */
	public static class DefPortes {
		private Porte[] portes = {};

		public Porte[] getPortes() {
			return portes;
		}

		public Porte getPortes(int index) {
			return portes[index];
		}

		public int getPortesLength() {
			return portes.length;
		}
	}

	/** A sequence of shots. */
	public static class Sequence {
		private Tir[] tirs = {};

		public Tir getTirs(int index) {
			return tirs[index];
		}

		public int getTirsLength() {
			return tirs.length;
		}
	}

	/** A shot. */
	public static class Tir {
		private Reception reception;

		public Reception getReception() {
			return reception;
		}
	}

	/** The reception of a shot. */
	public static class Reception {
		private int nbVoiesReception;

		public int getNbVoiesReception() {
			return nbVoiesReception;
		}
	}

	/** A TFM zone, in points. */
	public static class TFMParam {
		private int zoneWidthPt;
		private int zoneHeightPt;

		public int getZoneWidthPt() {
			return zoneWidthPt;
		}

		public int getZoneHeightPt() {
			return zoneHeightPt;
		}
	}
}
