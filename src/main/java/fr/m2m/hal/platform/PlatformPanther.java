/*
 * Panther platform, real or emulated, built on APlatformGeneric: it reports which variant it is,
 * exposes its US multiplexing setting, lazily builds an HCM system, and opens recorded acquisition
 * directories as frame access objects. openDataFile reads M2kConfig.xml from the given directory,
 * points an AcquireFileDataAccess at its acq_files subfolder, seeds it with the first control
 * zone's bursts, and keeps the resulting AcquireFrameAccess in a field. Firmware, settings,
 * acquisition, tools, monitoring, merge, generation and dispose all throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.platform;

import fr.deli.application.errtrace.AppliException;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.hcm.client.HCMSystem;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.access.AcquireFileDataAccess;
import fr.m2m.hal.access.AcquireFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.multi2000.m2kdata.M2kData;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Panther ( / Panther emulation) platform.
 *
 */
public class PlatformPanther extends APlatformGeneric {

	 /**
	  * Stays null until the first getHCMSystem call creates it.
	  */
	 private HCMSystem hcmSystem;
	 private final boolean useEmulation;
	 private final EnumMuxUS muxUS;
	 
	 /**
	  * Holds the frame access built by the latest successful openDataFile; each success replaces
	  * it, and a failed call leaves the previous one in place.
	  */
	 AcquireFrameAccess acquireFrameAccess;





	/**
	 * HCM system, created and initialized on first use.
	 *
	 * @return the initialized HCM system
	 */
	public IHCMSystem getHCMSystem() {
		// Creation and initialization are checked separately, so a system that is not fully
		// initialized is initialized again on every later call.
		if (hcmSystem==null) {
			hcmSystem = new HCMSystem();
		}
		if (!hcmSystem.isFullyInitialized()) {
			hcmSystem.initialize();
		}
		return hcmSystem;
	}

	/**
	 * Emulation flag and mux mode are fixed here for the platform's lifetime.
	 */
	public PlatformPanther( File rootM2M, File rootTmp, EnumMuxUS muxUS, boolean useEmulation) {
		super(rootM2M, rootTmp);
		this.useEmulation = useEmulation;
		this.muxUS = muxUS;
	}

	@Override
	public EnumPlatform getPlatform() {
		// For example, a platform built with useEmulation true reports PANTHER_EMU.
		return useEmulation ? EnumPlatform.PANTHER_EMU : EnumPlatform.PANTHER;
	}

	public EnumMuxUS getMuxUS() {
		return this.muxUS;
	}



	/** {@inheritDoc} */
	@Override
	public boolean isFirmwareAvailable(EnumFirmwareCategory firmwareCategory) {
		// Firmware queries and controls, from here through unselectFirmware, all throw, so callers
		// must not send firmware work to this platform.
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory firmwareCategory) {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory firmwareCategory) {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void selectFirmware(EnumFirmwareCategory firmwareCategory) {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IPlatformProperties getProperties() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IHALFirmwareProperties getFirmwareProperties() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IHALFirmwareTools getFirmwareTools() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isFirmwareSelected() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public EnumFirmwareCategory getFirmwareCategory() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void openFirmware() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isFirmwareOpened() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void closeFirmware() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void unselectFirmware() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Disposing also throws, so the HCM system is never released through this path.
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public ISettingsGenerator getSettingsGenerator() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IPlatformAcquisitionEngine getAcquisitionEngine() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory firmwareCategory, IFullSettingsData fullSettings) {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public IPlatformTools getTools() {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void startHardwareMonitoring(File file, int samplingPeriod_ms) {throw new UnsupportedOperationException();}

	/** {@inheritDoc} */
	@Override
	public boolean isHardwareMonitoringRunning() {throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public void stopHardwareMonitoring() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IFrameAccess openDataFile(File dataFile) throws IOException {
		// A new class loader and reader are built on each call; nothing XML-related is kept
		// between openings.
		XmlClassLoader classLoader = new XmlClassLoader();
        XmlReader reader = new XmlReader( classLoader );

        // Lecture d'un document XML dans un objet racine appartenant à un schéma basé dtd.
        try{
        	// dataFile is treated as a directory: M2kConfig.xml and the acq_files folder are
        	// located inside it with the platform's separators.
        	M2kData root = (M2kData) reader.read(dataFile + File.separator + "M2kConfig.xml");
        
        	// Affectation du fichier de données valeurs US
        	AcquireFileDataAccess fileDataAccess = new AcquireFileDataAccess();
        	// The path handed to open ends with a separator; for a dataFile of /data/run1 on a
        	// Unix system it is /data/run1/acq_files/.
        	fileDataAccess.open(dataFile + File.separator + "acq_files" + File.separator);
        	// Only index 0 of the US settings and index 0 of their control zones are read; bursts
        	// of any other zone are not loaded.
        	fileDataAccess.initUsData(root.getConfigurationDeControle().getReglagesUs(0).getControle().getControleZones(0).getRafales());
        
        	// Mise en place de l'accés aux données
        	acquireFrameAccess = new AcquireFrameAccess(fileDataAccess, root);
        }
        catch(AppliException ae){
        	 	// An XML-level AppliException surfaces as an IOException carrying only this
        	 	// message, without the original exception as its cause.
        	 	throw new IOException("Bad file format.");
        }
        // On success this is the instance just created above.
        return acquireFrameAccess;
	}

	@Override
	public IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> mergeInput) throws IOException {
		// Merging and generating new data files both throw, so only reading existing acquisitions
		// is offered.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean generateNewDataFiles(File dataFile,  Set<Integer> frameIds) throws IOException {
		throw new UnsupportedOperationException();
	}

}
