package fr.m2m.hal.access;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Accès aux trames d'une acquisition.
 */
public interface IFrameAccess {

	/** Alloue un buffer de la taille donnée, dans l'ordre des octets natif. */
	ByteBuffer allocateBuffer(int size);

	/** Description des trames. */
	IFrameInfo getFrameInfo();

	int getAvailableFrameCount();

	int getAvailableFrameId(int frameIndex);

	boolean isFrameAvailable(int frameId);

	void readFrame(int frameId, ByteBuffer frameBuffer) throws IOException;

	/** Lit size octets de la trame frameId à l'adresse donnée par IFrameInfo. */
	void readFramePart(int frameId, long address, int size, ByteBuffer framePartBuffer) throws IOException;

	void close();

	/** Crée l'extracteur des données lues. */
	IFrameExtractor createFrameExtractor();
}
