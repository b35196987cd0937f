package fr.m2m.hal;

/**
 * Hardware abstraction layer: types shared by the platforms.
 */
public interface IHAL {

	/** Result of a merge of data files. */
	interface IMergeResult {
	}

	/** One input of a merge of data files. */
	interface IMergeInput {
	}
}
