/*
 * Stand-in for the acquisition descriptor of the outside library, read from acq_desc.xml by the
 * XmlReader stand-in: one shot description for each shot of a trigger, all salvos and sequences
 * in order, and the layout of a trigger's shot blocks in acq_desc.bin.
 */
package fr.m2m.m2kapi.acqaccessorextend;

import fr.deli.application.errtrace.AppliException;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.m2m.m2kapi.acqaccessor.DataDescSave;
import fr.m2m.m2kapi.acqaccessor.ShotDescSave;

public class ControlDataDescSaveEx {

	/** Header of a shot block in acq_desc.bin. */
	private static final int HEADER_SIZE = 20;

	private int nbCartoByShot;
	private ShotDescSave[] shotDescSaves = {};

	/**
	 * Reads a descriptor file.
	 *
	 * @throws AppliException if the file cannot be read
	 */
	public static Object createFromXmlFile(String fileName) throws AppliException {
		return new XmlReader(new XmlClassLoader()).read(fileName);
	}

	public int getNbCartoByShot() {
		return nbCartoByShot;
	}

	public ShotDescSave getShotDescSaves(int shot) {
		return shotDescSaves[shot];
	}

	public int getShotDescSavesLength() {
		return shotDescSaves.length;
	}

	/**
	 * Bytes of a shot's block in a trigger of acq_desc.bin: the header, a float for each coder,
	 * then an int size for each data of the shot.
	 */
	public int getBinDescShotSize(int shot) {
		return HEADER_SIZE + 4 * nbCartoByShot + 4 * shotDescSaves[shot].getDataSave().getDataDescSavesLength();
	}

	/**
	 * Position in the shot's data list of the rank-th data of that kind.
	 *
	 * @return the position, or -1 where there is none
	 */
	public int getBinDescIndex(int shot, int kind, int rank) {
		DataDescSave[] datas = shotDescSaves[shot].getDataSave().getDataDescSaves();
		for (int index = 0, found = 0; index < datas.length; index++) {
			if (datas[index].getKind() == kind && found++ == rank) {
				return index;
			}
		}
		return -1;
	}
}
