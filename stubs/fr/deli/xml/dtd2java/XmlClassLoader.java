/*
 * Stand-in for the class loader of the outside XML library that the HAL calls, which is not to
 * be had here: it knows the classes of the root elements of the acquisition's two XML files.
 */
package fr.deli.xml.dtd2java;

import fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx;
import fr.m2m.multi2000.m2kdata.M2kData;

public class XmlClassLoader {

	/**
	 * Class of a root element: M2kData for M2kConfig.xml, ControlDataDescSave for acq_desc.xml.
	 *
	 * @return the class, or null for an unknown element
	 */
	public Class<?> getRootClass(String elementName) {
		switch (elementName) {
		case "M2kData":
			return M2kData.class;
		case "ControlDataDescSave":
			return ControlDataDescSaveEx.class;
		default:
			return null;
		}
	}
}
