/*
 * Stand-in for the client of the hardware system, which is not here: see HCMSystem.
 */
package fr.hcm.client;

public interface IHCMSystem {

	void initialize();

	boolean isFullyInitialized();
}
