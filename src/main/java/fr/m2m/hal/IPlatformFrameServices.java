package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Services on the acquisition data files of a platform.
 */
public interface IPlatformFrameServices {

	/**
	 * Ouvre un dossier d'acquisition.
	 *
	 * @param dataFile dossier d'acquisition
	 * @return l'accès aux trames du dossier
	 * @throws IOException si le dossier ne peut être lu
	 */
	IFrameAccess openDataFile(File dataFile) throws IOException;

	/** Merges data files into dstDataFile. */
	IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> mergeInput) throws IOException;

	/** Writes new data files that keep the listed frames only. */
	boolean generateNewDataFiles(File dataFile, Set<Integer> frameList) throws IOException;
}
