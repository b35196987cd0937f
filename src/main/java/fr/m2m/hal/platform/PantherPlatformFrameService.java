package fr.m2m.hal.platform;

import fr.deli.application.errtrace.AppliException;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.AcquireFileDataAccess;
import fr.m2m.hal.access.AcquireFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.multi2000.m2kdata.M2kData;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class PantherPlatformFrameService implements IPlatformFrameServices {

	
	@Override
	public IFrameAccess openDataFile(File dataFile) throws IOException {

		
		XmlClassLoader classLoader = new XmlClassLoader();
        XmlReader reader = new XmlReader( classLoader );

        // Lecture d'un document XML dans un objet racine appartenant à un schéma basé dtd.
        try{
        	// dataFile is used as a directory: the configuration is read from M2kConfig.xml inside
        	// it, joined with the platform's separator.
        	M2kData root = (M2kData) reader.read(dataFile + File.separator + "M2kConfig.xml");
        
        	// Affectation du fichier de données valeurs US
        	AcquireFileDataAccess fileDataAccess = new AcquireFileDataAccess();
        	fileDataAccess.open(dataFile + File.separator + "acq_files" + File.separator);
        	// Only the first ultrasonic settings entry and its first control zone are read, so
        	// both must exist in the configuration.
        	fileDataAccess.initUsData(root.getConfigurationDeControle().getReglagesUs(0).getControle().getControleZones(0).getRafales());
        
        	// Mise en place de l'accés aux données
        	return new AcquireFrameAccess(fileDataAccess, root);
        }
        catch(AppliException ae){
        	 	// Only AppliException from reading or setup becomes IOException; a root element
        	 	// that is not M2kData fails on the cast instead.
        	 	throw new IOException("Bad file format.");
        }
	}


	@Override
	public IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> mergeInput) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean generateNewDataFiles(File dataFile,  Set<Integer> frameList) throws IOException {
		throw new UnsupportedOperationException();
	}

}
