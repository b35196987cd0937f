/*
 * Declares a platform on top of the frame services it extends. Firmware is looked up, selected,
 * opened and closed by category. It also covers platform properties and tools, a settings
 * generator, an acquisition engine, acquisition information built from a firmware category and
 * full settings, and hardware monitoring written to a file at a sampling period.
 */
package fr.m2m.hal;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * An acquisition platform: its firmware, settings, acquisition and data files.
 */
public interface IPlatform extends IPlatformFrameServices {

	/**
	 * One of the EnumPlatform values, PANTHER or PANTHER_EMU.
	 */
	EnumPlatform getPlatform();

	boolean isFirmwareAvailable(EnumFirmwareCategory firmwareCategory);

	IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory firmwareCategory);

	IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory firmwareCategory);

	void selectFirmware(EnumFirmwareCategory firmwareCategory);

	IPlatformProperties getProperties();

	IHALFirmwareProperties getFirmwareProperties();

	IHALFirmwareTools getFirmwareTools();

	boolean isFirmwareSelected();

	EnumFirmwareCategory getFirmwareCategory();

	void openFirmware();

	boolean isFirmwareOpened();

	void closeFirmware();

	void unselectFirmware();

	void dispose();

	ISettingsGenerator getSettingsGenerator();

	IPlatformAcquisitionEngine getAcquisitionEngine();

	IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory firmwareCategory, IFullSettingsData fullSettings);

	IPlatformTools getTools();

	void startHardwareMonitoring(File file, int samplingPeriod_ms);

	boolean isHardwareMonitoringRunning();

	void stopHardwareMonitoring();
}
