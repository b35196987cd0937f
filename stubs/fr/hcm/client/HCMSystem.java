/*
 * Plain stand-in for the client of the hardware system, which is not here: it drives no
 * hardware, and initialize() only marks it initialized.
 */
package fr.hcm.client;

public class HCMSystem implements IHCMSystem {

	private boolean initialized;

	@Override
	public void initialize() {
		initialized = true;
	}

	@Override
	public boolean isFullyInitialized() {
		return initialized;
	}
}
