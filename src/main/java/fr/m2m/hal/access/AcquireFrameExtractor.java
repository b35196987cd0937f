package fr.m2m.hal.access;

import fr.m2m.multi2000.configurationdecontrole.Rafale;

import java.nio.ByteBuffer;

/**
 * Each extract method reuses one result object per kind and re-initialises it on every call, so an
 * object already returned changes when the same method is called again.
 */
public class AcquireFrameExtractor implements IFrameExtractor {
    private AcquireEchoData peakData;
    private AcquireCurveData acquireCurveData;
    private AcquireImageData acquireImageData;
    private EchoData hEchoData;
    private EchoData vEchoData;
    private AcquireCurveData voieElemData;
    private AcquireTrigger trigger ;
    /** Descripteur du contenu du trigger */
    private final AcquireFrameAccess.TriggerDesc triggerDesc;
    private AcquireProfileData profileData;
    private PeakData singlePeakData;

    /** Informations sur la trame (resolutions, offsets, indices des donnees) */
    private final AcquireFrameInfo frameInfo; 

    /** Rafales utilisees durant l'acquisition, indexees par salvoId */
    Rafale[] tabRafale;
    
    /** buffer pré alloué pour transmettre les valeurs de codeuses extraites du trigger */
    int[] coderMeca;

    /**
     * Instantie une classe permettant d'extraire les donnees des buffers fournis en
     * parametres des differentes methodes.
     * 
     * @param frameInfo Objet contenant les informations sur la trame
     * @param tabRafale Tableau contenant les differentes rafales utilisees durant
     *               l'acquisition.
     * @param triggerDesc Descripteur du contenu du trigger
     */
    public AcquireFrameExtractor(AcquireFrameInfo frameInfo, Rafale[] tabRafale, AcquireFrameAccess.TriggerDesc triggerDesc) {
    	this.frameInfo = frameInfo;
    	this.tabRafale = tabRafale;
    	this.triggerDesc = triggerDesc;
    }

    /**************************************************************************
     * 
     * 												Pour les trigger
     * 
     *************************************************************************/
    
    /**
     * Extrait les donnees du trigger contenus dans le buffer triggerBuffer. La frame est
     * au format Acquire.
     * 
     * @param triggerBuffer buffer contenant les donnees du trigger.
     * @return l'interface des donnees relatives au trigger.
     */
    public ITrigger extractTrigger(ByteBuffer triggerBuffer) {
        if (trigger == null) {
        	trigger = new AcquireTrigger();
        }
        // In time mode the trigger holds only a float time at byte 0 and no coders.
        if(triggerDesc.isAcquiTime) {
        	float time = triggerBuffer.getFloat(0);
        	trigger.init(time, null);
        } else {
        	// Allocated once and handed to the trigger, so every call overwrites the same array.
        	if(coderMeca == null)
        		coderMeca = new int[triggerDesc.nbCoderMeca];
        	
			double[] resol = frameInfo.getCoderResolution();
			double[] acquiOffset = frameInfo.getAcquisitionOffset();
        	for (int i = 0; i < triggerDesc.nbCoderMeca; i++) { 
        		// Coder i is the float at byte 4*i, shifted by its acquisition offset and scaled
        		// by its resolution: raw 12.5, offset 2.5 and resolution 100 give 1000. The
        		// resolution and offset arrays need at least nbCoderMeca entries.
        		coderMeca[i] = (int) Math.round((triggerBuffer.getFloat(4*i) - acquiOffset[i])*resol[i]);
        	}
        	// NaN marks the time as absent when coders are given.
        	trigger.init(Float.NaN, coderMeca);
        }
        return trigger ;
    }

    /**************************************************************************
     * 
     * 												Pour les gains
     * Note : Non implémenté
     * 
     *************************************************************************/
    
    /**
     * Extrait les gains du buffer gainBuffer.
     * 
     * @param gainBuffer buffer contenant les donnees des gains.
     * @return l'interface des gains extraits.
     */
    public IGain extractGain(ByteBuffer gainBuffer, int salvoId) {
        throw new UnsupportedOperationException();
    }
    
    /**************************************************************************
     * 
     * 												Pour les voies elementaires
     * 
     *************************************************************************/

    /**
     * Extrait les donnees de voies elementaires dans le buffer dataBuffer
     */
    public ICurveData extractSignalData(ByteBuffer dataBuffer, int salvoId, int dataId, int compressionFactor,
            int shotIndex) {

        if (acquireCurveData == null) {
            acquireCurveData = new AcquireCurveData();
        }
        // The point count comes from the capacity, not the limit or position: 1024 bytes give 512
        // points, and an odd last byte is ignored.
        int nbPt = dataBuffer.capacity()/2; //2 octets par point
        acquireCurveData.init(dataBuffer, nbPt);
        return acquireCurveData;
    }

    /**
     * Extrait les donnees de signal dans le buffer dataBuffer.
     * 
     * @param dataBuffer buffer contenant les donnees de signal
     * @return l'interface des donnees de signal extraites.
     */
    public IEchoData extractPeakEchoData(ByteBuffer dataBuffer, int salvoId, int dataId) {
        
        if (peakData == null) {
            peakData = new AcquireEchoData(); /* Cree l'objet */
        }

        /* Nombre de pics : nombre de signaux de la rafale multiplie par le nombre d'echos de la porte */
        int nbPeak = tabRafale[salvoId].getNbSignauxTotal();
        // The gate index depends on both the salvo and the data id.
        int idxPorte = frameInfo.getIndicePorteFromDataId(salvoId, dataId);
        int nbEcho = tabRafale[salvoId].getParametresGeneraux().getDefPortes().getPortes(idxPorte).getNbEcho();
        // For 4 signals and 3 echoes per gate this gives 12 peaks.
        nbPeak = nbPeak * nbEcho;
        peakData.init(dataBuffer, salvoId, dataId, nbPeak);
        return peakData;
    }

    /**
     * Extrait les donnees d'image dans le buffer dataBuffer.
     */

    public IImageData extractImageData(ByteBuffer dataBuffer, int salvoId, int dataId) {
        
        if (acquireImageData == null) {
            acquireImageData = new AcquireImageData();
        }
        /* Image 0 : parametres TFM, sinon parametres ATFM */
        int imageId = frameInfo.getIndiceImageFromDataId(dataId);
        int nbCol = 0;
        int nbRow = 0;
        if(imageId == AcquireFileDataAccess.INDEX_TFM_IMAGE) {
        	nbCol = tabRafale[salvoId].getTFMParam().getZoneWidthPt();
        	nbRow = tabRafale[salvoId].getTFMParam().getZoneHeightPt();
        } else {
        	nbCol = tabRafale[salvoId].getATFMParam().getZoneWidthPt();
        	nbRow = tabRafale[salvoId].getATFMParam().getZoneHeightPt();
        }
        // Rows are passed before columns.
        acquireImageData.init(nbRow, nbCol, dataBuffer);
        return acquireImageData;
    }

    /**
     * Extrait les echos horizontaux dans le buffer dataBuffer.
     * @param dataBuffer buffer contenant les donnees de signal
     * @return l'interface des donnees de signal extraites.
     */
    public IEchoData extractHEchoData(ByteBuffer dataBuffer, int salvoId, int dataId) {

        if (hEchoData == null) {
            hEchoData = new EchoData(); 
        }

        // One horizontal echo per column of the TFM zone.
        int nbCol = tabRafale[salvoId].getTFMParam().getZoneWidthPt();
        hEchoData.init(dataBuffer, salvoId, dataId, nbCol);
        return hEchoData;
    }

    /**
     * Extrait les echos verticaux dans le buffer dataBuffer.
     * @param dataBuffer buffer contenant les donnees de signal
     * @return l'interface des donnees de signal extraites.
     */
    public IEchoData extractVEchoData(ByteBuffer dataBuffer, int salvoId, int dataId) {

        
        if (vEchoData == null) {
            vEchoData = new EchoData();
        }
        // One vertical echo per row of the TFM zone.
        int nbRow = tabRafale[salvoId].getTFMParam().getZoneHeightPt();
        vEchoData.init(dataBuffer, salvoId, dataId, nbRow);
        return vEchoData;
    }

    /**
     * Extrait les donnees de profil dans le buffer dataBuffer.
     * @param dataBuffer buffer contenant les donnees de signal
     * @return l'interface des donnees de signal extraites.
     */
    public ICurveData extractProfileData(ByteBuffer dataBuffer, int salvoId, int dataId) {
        
        if (profileData == null) {
            profileData = new AcquireProfileData();
        }
        // The profile has one point per column of the ATFM zone, not the TFM zone.
        int nbCol = tabRafale[salvoId].getATFMParam().getZoneWidthPt();
        profileData.init(dataBuffer, nbCol);
        return profileData;
    }

    /**
     * Extrait les donnees d'une voie dans le buffer dataBuffer.
     * @return l'interface des donnees de voie extraites
     */
    public ICurveData extractChannelData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex, int channelIndex) {
    	if (voieElemData == null) {
    		voieElemData = new AcquireCurveData();
    	}
        // Same count as for signal data: two bytes per point, taken from the capacity.
        int nbPt = dataBuffer.capacity()/2; //2 octets par point
        voieElemData.init(dataBuffer, nbPt);
        return voieElemData;
    }
    
    /**************************************************************************
     * 
     * 												Pour les peaks
     * 
     *************************************************************************/
    
    /**
	 * Extrait un pic (valeur puis index, sur des short) du buffer byteBuffer.
     */
    public IPeakData extractPeakData(ByteBuffer byteBuffer, int salvoId, int dataId, int shotIndex) {
    	
        if (singlePeakData == null) {
            singlePeakData = new PeakData();
        }
        // Rewinding ignores the caller's position, so the peak is always read from bytes 0 to 3.
        byteBuffer.rewind();
        short val = byteBuffer.getShort(); 
        // The index short is sign-extended when stored as an int, so raw values above 32767 come
        // back negative.
        short index = byteBuffer.getShort();
        singlePeakData.init(val, index);
        return singlePeakData;
    }
    
    /**
     * Classe réalisant l’accès aux données des échos.
     */
    private class EchoData implements IEchoData {
        /** Buffer contenant les données du signal expurgées de l'entête rafale.*/
        private ByteBuffer echoDataBuffer;
        private int salvoId;
        private int dataId;
        private int nbPeak;

        /**
         * Initialise l'accès aux données du signal.
         * 
         * @param echoDataBuffer Buffer contenant les données du signal expurgées de l'entête rafale.
         */
        public IEchoData init(ByteBuffer echoDataBuffer, int salvoId, int dataId, int nbPeak) {
            // The buffer is read with absolute offsets, so its position has no effect on the
            // getters.
            this.echoDataBuffer = echoDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            this.nbPeak = nbPeak;

            return this;
        }

        /**
         * Renvoie le nombre d'échos contenus dans l'objet.
         * @return nombre d'échos.
         */
        public int getPeakCount() {
            return nbPeak;
        }

        /**
         * Indique si l'écho est valide.
         * @param peakIndex index de l'écho.
         * @return <code>true</code>.
         */
        public boolean isValid(int peakIndex) {
            return true;
        }

        /**
         * Indique si l'écho indique une perte de synchronisation.
         * @param peakIndex index de l'écho.
         * @return <code>false</code>.
         */
        public boolean isSynchroLoss(int peakIndex) {
            return false;
        }

        /**
         * Renvoie l'index d'échantillonnage de l'écho.
         * 
         * @param peakIndex index de l'écho.
         * @return index d'échantillonnage.
         */
        public int getSampleIndex(int peakIndex) {
            // Each echo takes 8 bytes, an int sample index then an int value: echo 3 reads its
            // index at byte 24 and its value at byte 28.
            return echoDataBuffer.getInt(peakIndex * 8);
        }

        /**
         * Renvoie la valeur de l'écho.
         * 
         * @param peakIndex index de l'écho.
         * @return valeur renvoyée.
         */
        public float getValue(int peakIndex) {
            
            // The int value is returned as a float, so magnitudes above 2^24 can lose precision.
            return echoDataBuffer.getInt(peakIndex * 8 + 4);
        }
    }

    /**
     * Classe réalisant l’accès aux données des pics.
     */
    private class PeakData implements IPeakData {
        /** Valeur du pic */
        private short value;

        /** Index d'échantillonnage du pic. */
        private int sampleIndex;

        /**
         * Initialise l'accès aux données des pics.
         * 
         * @param value Valeur du pic.
         * @param sampleIndex Index d'échantillonnage du pic.
         */
        public void init(short value, int sampleIndex) {
            this.value = value;
            this.sampleIndex = sampleIndex;
        }

        /**
         * Indique si le pic est valide.
         * @return <code>true</code> si le pic est valide, <code>false</code> sinon.
         */
        public boolean isValid() {
        	// Values below 6 are invalid, so a value of 3, flagged as a synchronisation loss, is
        	// also invalid.
        	if (value < 6) return false;
            return true;

        }

        /**
         * Indique si le pic indique une perte de synchronisation.
         * @return <code>true</code> si le pic indique une perte de synchronisation,
         * <code>false</code> sinon.
         */
        public boolean isSynchroLoss() {
        	if(value == 3){
        		return true;
        	}
            return false;
        }

        /**
         * Renvoie l'index d'échantillonnage du pic.
         * @return index d'échantillonnage
         */
        public int getSampleIndex() {
            return sampleIndex;
        }

        /**
         * Renvoie la valeur du pic.
         * @return valeur du pic.
         */
        public float getValue() {

            return value;
        }
    }


    /*********************************************************************
     * 
     * 					Fonctions non implementees
     * 
     ********************************************************************/
    
    public IFrameStatistics extractFrameStatisticsData(ByteBuffer dataBuffer) {
        throw new UnsupportedOperationException();
    }

    public IShotStatistics extractShotStatisticsData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    public IChannelSaturationData extractChannelSaturationData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    public ISampleSaturationData extractSampleSaturationData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    public IDataStatistics extractDataStatisticsData(ByteBuffer dataBuffer, int salvoId, int dataId) {
        throw new UnsupportedOperationException();
    }
}
