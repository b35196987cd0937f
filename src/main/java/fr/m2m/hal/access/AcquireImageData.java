package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Permet d'exploiter les données de type image : un float de 4 octets par pixel, ligne après ligne.
 */
public class AcquireImageData implements IFrameExtractor.IImageData {

	private ByteBuffer dataBuffer;
	private int nbRow;
	private int nbCol;

	public void init(int nbRow, int nbCol, ByteBuffer bb) {
		this.nbRow = nbRow;
		this.nbCol = nbCol;
		dataBuffer = bb;
	}

	@Override
	public int getRowCount() {
		return nbRow;
	}

	@Override
	public int getColumnCount() {
		return nbCol;
	}

	/**
	 * Obtient la valeur du pixel indiqué.
	 */
	@Override
	public float getValue(int row, int column) {
		return dataBuffer.getFloat((row * nbCol + column) * 4);
	}
}
