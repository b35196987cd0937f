/*
 * Stand-in for the file helper of the outside library that the HAL calls, which is not to be
 * had here.
 */
package fr.deli.java.io;

import java.io.File;

public final class DFile {

	private DFile() {
	}

	/**
	 * Joins a folder path and a name with the platform's separator, without doubling it when the
	 * folder already ends with one.
	 */
	public static String addPath(String folder, String name) {
		return folder.endsWith(File.separator) ? folder + name : folder + File.separator + name;
	}
}
