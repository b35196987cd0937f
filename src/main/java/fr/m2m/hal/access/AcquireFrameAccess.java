package fr.m2m.hal.access;

import fr.m2m.multi2000.configurationdecontrole.Rafale;
import fr.m2m.multi2000.m2kdata.M2kData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AcquireFrameAccess implements IFrameAccess {
    private final AcquireFileDataAccess fileDataAccess;
    private final M2kData acquireModel;
    private final AcquireFrameInfo frameInfo;
    private AcquireFrameExtractor frameExtractor;
    int[] triggersId = null;
    ByteBuffer bufferTrigger;
    double[] coderPos;

    /**
     * Énumération des fichiers dans lesquels sont stoquées les trames d'acquisition.
     */
    private enum EFileType { FILE_DESC, FILE_DATA, FILE_AD };
    
    public AcquireFrameAccess(AcquireFileDataAccess fileDataAccess, M2kData acquireModel) {
        this.fileDataAccess = fileDataAccess;
        this.acquireModel = acquireModel;
        frameInfo = new AcquireFrameInfo(fileDataAccess, acquireModel);
    }

    public ByteBuffer allocateBuffer(int size) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        buffer.order(ByteOrder.nativeOrder());
        return buffer;
    }

    public IFrameInfo getFrameInfo() {
        return frameInfo;
    }

    public int getAvailableFrameCount() {
        return fileDataAccess.getNbTriggers();
    }

    public int getAvailableFrameId(int frameIndex) {
        return frameIndex;
    }

    public boolean isFrameAvailable(int frameId) {
        // Valid ids run from 0 to the trigger count minus one, since an id equals its index.
        if(frameId >= 0 && frameId < getAvailableFrameCount()) {
            return true;
        }
        return false;
    }

    public void readFrame(int frameId, ByteBuffer frameBuffer) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void readFramePart(int frameId, long address, int size, ByteBuffer framePartBuffer) throws IOException {
        
        EFileType typeFile = getFileTypeFromeAddress(address);
        
        switch (typeFile) {
        case FILE_DESC:
            readFramePartDesc(frameId, address, size, framePartBuffer);
            break;
        case FILE_AD:
            readFramePartAD(frameId, address, size, framePartBuffer);
            break;
        case FILE_DATA:
            readFramePartData(frameId, address, size, framePartBuffer);
            break;
        default:
            break;
        }
        
        
    }
    
    /**
     * Renvoi le type de fichier correspondant à l'adresse donnée en paramètre
     * @param address adresse à laquelle on cherche le fichier.
     * @return le type de fichier.
     */
    private EFileType getFileTypeFromeAddress(long address) {
        
        // Zones run description, then AD, then data. This order of tests assumes the AD first
        // address is not above the data first address; otherwise the AD zone is never chosen.
        if (address < frameInfo.getADFirstAddress()) {
            return EFileType.FILE_DESC;
        } else if (address < frameInfo.getDataFirstAddress()) {
            return EFileType.FILE_AD;
        } else {
            return EFileType.FILE_DATA;
        }
    }

    private void readFramePartAD(int frameId, long address, int size, ByteBuffer framePartBuffer) throws IOException {
        // Convertion en int de l'adresse, relative au début de la zone AD
        int adressLocal = (int) (address - frameInfo.getADFirstAddress());
        
        // The offset is relative to the AD zone start: with an AD first address of 1000, address
        // 1040 reads at offset 40. The int cast truncates offsets beyond the int range.
        fileDataAccess.readAD(frameId, framePartBuffer, adressLocal, size);
    }

    private void readFramePartData(int frameId, long address, int size, ByteBuffer framePartBuffer) throws IOException {
        
        // Convertion en int de l'adresse, relative au début de la zone Data
        int adressLocal = (int) (address - frameInfo.getDataFirstAddress());
        
        // Same rule as the AD zone, relative to the data zone start.
        fileDataAccess.readData(frameId, framePartBuffer, adressLocal, size);
    }

    private void readFramePartDesc(int frameId, long address, int size, ByteBuffer framePartBuffer) throws IOException {
        // Description is the lowest zone, so its address is passed without shifting.
        fileDataAccess.readDesc(frameId, framePartBuffer, (int) address, size);
        // This path rewinds so the caller reads the description from position 0.
        framePartBuffer.rewind();
    }

    public void close() {
        // Close errors are printed and not rethrown.
        try {
            fileDataAccess.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public IFrameExtractor createFrameExtractor() {
    	TriggerDesc triggDesc = new TriggerDesc();
    	//si les trajectoirs primaires sont en temps alors acqui temps sinon codeuses motorisees
    	triggDesc.isAcquiTime = acquireModel.getAcquisition().getScenario().getTrajPrimaire()<=0;
    	// Coder values are 4-byte floats, so 12 bytes of coders give 3 values; a trailing partial
    	// value is dropped.
    	triggDesc.nbCoderFull = fileDataAccess.getCodersSize()/4;
    	// In time mode the trigger holds a time instead of coders, so no mechanical coder is
    	// extracted.
    	if(triggDesc.isAcquiTime)
    		triggDesc.nbCoderMeca = 0;
    	else
    		triggDesc.nbCoderMeca = triggDesc.nbCoderFull;
    	
    	// Each call replaces the stored extractor with a new one.
    	frameExtractor = new AcquireFrameExtractor(frameInfo,getRafales(),triggDesc);
        return frameExtractor; 
    }

	/**
	 * Only the rafales of the first US setting and of its first control zone are used.
	 */
	protected Rafale[] getRafales() { return acquireModel.getConfigurationDeControle().getReglagesUs(0).getControle().getControleZones(0).getRafales();}

	/**
	 * Classe pour les parametres decrivant le contenu du trigger
	 *
	 */
	public static class TriggerDesc{
		/** Vrai si les trajectoirs primaires sont en temps*/
		boolean isAcquiTime;
        
        /** nombre de valeurs de codeurs a lire au total */
        int nbCoderFull;
        
        /** nombre de codeuses mecaniques a extraire du trigger */
        int nbCoderMeca;
    }
}
