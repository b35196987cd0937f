/*
 * Reads one scan's acquisition files from a directory: a descriptor "acq_desc.xml" plus three
 * binary files, "desc.bin" with one fixed-size record per trigger, "ad.bin" with peak values and
 * "data.bin" with gate data. open loads the descriptor, opens the three channels and runs init,
 * which derives the record sizes, the trigger count and the per-shot data offsets from the first
 * record. initUsData must follow open: it maps each salvo, shot and gate to offsets and sizes,
 * which the getters return and the read methods use as addresses. readDesc and readData share
 * channel positions and bufferForOffset, so they run under one lock. Channels closed by an
 * interrupt are reopened on the next read, but not after close.
 */
package fr.m2m.hal.access;

import fr.deli.application.errtrace.AppliException;
import fr.deli.java.io.DFile;
import fr.m2m.m2kapi.acqaccessor.DataDescSave;
import fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx;
import fr.m2m.multi2000.configurationdecontrole.Rafale;
import fr.multi2000.porte.Porte;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class AcquireFileDataAccess {

	/**
	 * Bytes at the start of each shot block in "desc.bin" before the coder values: getCoderPos
	 * reads at +20, readData reads an 8-byte data.bin offset at +4, and computeDataOffset skips
	 * these 20 bytes plus the coders to reach the size table.
	 */
	private final int FIXED_HEADER_DESC_SIZE  = 20;	

	/**
	 * Bytes read for one gate's peak in one shot; the HR mode adds 2 bytes to the running offset,
	 * but not to this size.
	 */
	private static final int PEAK_SIZE_BYTE = 4;
	
	/**
	 * Indexes into imageTFMAddressInTrigger and imageTFMSizeInTrigger, passed as imageId to the
	 * image getters.
	 */
	public static final int INDEX_TFM_IMAGE = 0;
	public static final int INDEX_ATFM_PROFILE_IMAGE = 1;

	/**
	 * Set by openDescXML; every size and index used here comes from it.
	 */
	ControlDataDescSaveEx descXml = null;

	private FileChannel channelDesc; // fichier "desc.bin"
	private FileChannel channelAD;   // fichier "ad.bin" : avec les pics pour les portes "save AD"
	private FileChannel channelData; // fichier "data.bin" avec les data des portes
	
	/**
	 * Streams are kept so that close can release them; the getValid methods replace them when they
	 * reopen a channel.
	 */
	private FileInputStream fileAD = null;
	private FileInputStream fileData = null;
	private FileInputStream fileDesc = null;

	private String fileADName;
	private String fileDataName;
	private String fileDescName;

	private String acqFileDirectory;

	private int nbTrigger;			// nombre de triggers dans "desc.bin"
	
	private int descTriggerSize = 0;	// taille dans "desc" pour un trigger
	private long adTriggerSize = 0;		// taille dans "ad" pour un trigger
	private int codersSize;				// taille des codeurs dans "desc.bin" : 4 * getNbCartoByShot()

	private int nbShot;				// nombre de salves decrites dans "desc.xml"
	/**
	 * 8-byte native-order buffer reused by every readData call; it is shared, so it is only
	 * touched under lock.
	 */
	private ByteBuffer bufferForOffset;

	private int shotDescSize[];		// taille dans "desc.bin" de chaque salve
	
	private int dataOffsetsInTrigger[][];		// offset dans le trigger de chaque data : [idx(salve)][num_data]
	private int dataSizeInTrigger[][];			// size pour chaque data : [idx(salve)][num_data]
	
	/**
	 * Total bytes of every file under the parent of the acquisition directory, set once by
	 * computeSize.
	 */
	private long dataSize = 0;
	
	/**
	 * Held by readDesc and readData, which move channelDesc's position and reuse bufferForOffset.
	 */
	private final ReentrantLock lock = new ReentrantLock();
    /**
     * Written by close and open, read by the reader threads; volatile so that a reader sees a
     * close made by another thread.
     */
    private volatile boolean closed = false;
    
	
	/**
	 * The order is descriptor, then channels, then init; closed is cleared last, so if the loading
	 * throws, the flag keeps its earlier value.
	 */
	public void open(String acqFileDirectory) throws AppliException {
		
		this.acqFileDirectory = acqFileDirectory;
		
		openDescXML(acqFileDirectory);		// on lit toutes les infos statiques d'un scan
		
	
		closed = false;
	}
	
	

	/**
	 * Load the acquisition descriptor and open the acquisition files
	 */
	private void openDescXML(String acqFileDirectory) throws AppliException {
		try {
			// The three ".bin" files use the same directory and "acq_" prefix, built the same way
			// in openChannels and init.
			String fileName = DFile.addPath(acqFileDirectory, "acq_");
			fileName = fileName + "desc.xml";
			
			// Load descriptor 
			descXml = (ControlDataDescSaveEx) ControlDataDescSaveEx.createFromXmlFile(fileName);
	
			// Channels must be open before init, which reads the first trigger record from
			// channelDesc.
			openChannels(acqFileDirectory);
			init();
		} catch(AppliException ae) {
			// The descriptor cannot be read: reported, then passed on to the caller.
			ae.process();
			throw ae;
		} catch (FileNotFoundException fnfe) {
			// I/O failures become unchecked, so open only declares AppliException.
			throw new RuntimeException(fnfe);
		} catch (IOException fnfe) {
			throw new RuntimeException(fnfe);
		}
	}
	/**
	 * Open the acquisition files
	 */
	private void openChannels(String acqFileDirectory){
		// Any failure is wrapped as unchecked; streams opened before the failure stay in their
		// fields, where close can still release them.
		try {
			String fileNameRoot = DFile.addPath(acqFileDirectory, "acq_");

			fileDescName = fileNameRoot + "desc.bin";
			fileDesc = new FileInputStream(fileDescName);
			channelDesc = fileDesc.getChannel();

			fileADName = fileNameRoot + "ad.bin";
			fileAD = new FileInputStream(fileADName);
			channelAD = fileAD.getChannel();

			fileDataName = fileNameRoot + "data.bin";
			fileData = new FileInputStream(fileDataName);
			channelData = fileData.getChannel();
		
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}
	
	/**
	 * Close the acquisition files
	 */
	public void close() throws IOException{

		// Read methods check this flag to turn ClosedChannelException into an interruption; it is
		// set first so that a read that a close ends already sees it.
		closed = true;
		// Each stream is checked on its own, so a close after a partial open or a second close
		// skips the null ones.
		if (fileDesc != null){
			channelDesc.close();
			fileDesc.close();
			fileDesc = null;
		}
		if (fileAD != null) {
			channelAD.close();
			fileAD.close();
			fileAD = null;
		}
		if (fileData != null){
			channelData.close();
			fileData.close();
			fileData = null;
		}
	}
	

	/**
	 * Sums the shot sizes into one "desc.bin" record size and the AD value sizes into one "ad.bin"
	 * trigger size, then derives the trigger count, the data offsets and the directory size.
	 */
	private void init() throws IOException{
		
		nbShot = descXml.getShotDescSavesLength();	// nb total des salves d'un scan
		
		shotDescSize = new int[nbShot];
		dataOffsetsInTrigger = new int[nbShot][];
		dataSizeInTrigger = new int[nbShot][];
		
		descTriggerSize = 0;
		adTriggerSize = 0;
		
		for(int idxShot=0; idxShot<nbShot; ++idxShot){	// on parcourt les salves
			
			// Taille d'une salve dans "desc.bin"
			shotDescSize[idxShot] = descXml.getBinDescShotSize(idxShot);
			descTriggerSize += shotDescSize[idxShot];
							
			
			// On cherche le nb de data de la salve
			int nbData = descXml.getShotDescSaves(idxShot).getDataSave().getDataDescSavesLength();			
		
			dataOffsetsInTrigger[idxShot] = new int[nbData];
			dataSizeInTrigger[idxShot] = new int[nbData];
			
			
			
			// AD values take 2 bytes each: a save holding an array of 100 values plus a scalar
			// save adds 202 bytes per trigger.
			int nbAd = 0;
			if (descXml.getShotDescSaves(idxShot).getADSave() != null){
			
				nbAd = descXml.getShotDescSaves(idxShot).getADSave().getDataDescSavesLength();
	
				DataDescSave tabDD[] = descXml.getShotDescSaves(idxShot).getADSave().getDataDescSaves();
				
				for(int numAD=0; numAD<nbAd; numAD++) {
					if (tabDD[numAD].getIsArray()){
						adTriggerSize += (tabDD[numAD].getNbValue()*2);  //short =2 octet
					}else
						adTriggerSize += 2;
				}
							
			}
		
				
		}
		// nombre de triggers = taille de "desc.bin" / taille d'un trigger
		String fileNameRoot = DFile.addPath(acqFileDirectory, "acq_");
		String fileName = fileNameRoot + "desc.bin";
		File fileD = new File(fileName);
		long len = fileD.length(); 
		// Integer division drops a trailing partial record: 1,000,500 bytes with 1000-byte records
		// gives 1000 triggers; a zero record size (no shots) throws ArithmeticException.
		nbTrigger = (int) (len / descTriggerSize);
		
		// Each coder value takes 4 bytes, read as a float by getCoderPos.
		codersSize = descXml.getNbCartoByShot() * 4;
		
		// Values are decoded in the platform's native byte order, as in all buffers made here.
		bufferForOffset = ByteBuffer.allocateDirect(8);
		bufferForOffset.order(ByteOrder.nativeOrder());
		
		// Only the first trigger record is read; the offsets derived from it are reused for every
		// trigger.
		ByteBuffer bufferLectureTmp = ByteBuffer.allocateDirect(descTriggerSize);
		bufferLectureTmp.order(ByteOrder.nativeOrder());
		channelDesc.read(bufferLectureTmp, 0 );
	
		bufferLectureTmp.rewind();		

		
		computeDataOffset(bufferLectureTmp);

		computeSize();
	}
	
	/**
	 * Compute offsets des data par salve
	 * @param bbDesc premier trigger lu dans "desc.bin"
	 */
	public void computeDataOffset(ByteBuffer bbDesc){
		
		int sizeMax = -1;
		int dataOffsetCour = 0;
		
		// offset dans le desc de la salve => sauter l'entete et les codeurs pour arriver aux tailles des data
		int offsetInBuff = FIXED_HEADER_DESC_SIZE + 4*descXml.getNbCartoByShot();
		int offsetDebBuff = offsetInBuff;	// memorisation
		
		dataOffsetCour = 0;
		for (int idxShot=0; idxShot<nbShot; ++idxShot){
		
			offsetInBuff = offsetDebBuff;
			
			int tabDataOffset[] = dataOffsetsInTrigger[idxShot];
			int tabDataSize[] = dataSizeInTrigger[idxShot];
			
			int nbData = tabDataOffset.length;
			for(int i=0; i<nbData; ++i){
				
				tabDataOffset[i] = dataOffsetCour;
				
				int size = bbDesc.getInt(offsetInBuff);
				tabDataSize[i] = size;
										
				if (size > sizeMax )
					sizeMax = size;
				
				dataOffsetCour += size;
				
				offsetInBuff +=4;				
			}
		
			// Moves to the same table position in the next shot's block.
			offsetDebBuff += shotDescSize[idxShot];
		}
	}
	
	
	/**
	 * Offsets and sizes of one gate's data, filled by initUsData; per-shot arrays are indexed by
	 * the shot number within the salvo, and arrays stay null for the data kinds the gate does not
	 * save.
	 */
	private class GateDataAccessInfo{
		int peakOffsetInTrigger [];
		int peakSize[];
		int ascanOffsetInTrigger [];
		int ascanSize[];
		/** num_tir, num_voie */
		int[][] ascanElemOffsetInTrigger;
		/** num tir, num_voie */
		int[][] ascanElemSize;
		 //0 : TFM_SYNTHESE, 1:TFM_PROFILE
		int imageTFMAddressInTrigger [];
		int imageTFMSizeInTrigger [];
		// echo HTFM
		int[] echoHTFMAddressInTrigger;
		int[] echoHTFMSizeInTrigger;
		// echo VTFM
		int[] echoVTFMAddressInTrigger;
		int[] echoVTFMSizeInTrigger;

		// profil echo
		int profileATFMAddressInTrigger;
		int profileATFMSizeInTrigger;
		
		
	}
	
	/**
	 * Key is a peak's offset in an "ad.bin" trigger; a gate is stored once per shot that saves AD,
	 * so it appears under several keys, and readAD uses it to gather a gate's peaks.
	 */
	private final HashMap<Integer, GateDataAccessInfo> mapGate = new HashMap<Integer, GateDataAccessInfo>();
	
	
	// [num_rafale][num_porte]
	private GateDataAccessInfo[][] infoGate;
	
	/**
	 * AScan raw data
	 * Calcul de l'adresse dans le trigger des data utiles et stocke dans un tableau pour chaque gate
	 * 
	 * @param tabRafale rafales de la configuration de controle
	 */
	
	public void initUsData(final Rafale[] tabRafale) throws IOException{
		try{
		int numShotAbsolut =0;
	
		infoGate = new GateDataAccessInfo[tabRafale.length][];
		
		int offsetPeak = 0;
		for(int numRaf = 0; numRaf < tabRafale.length; numRaf++) {
			int nbPorte = tabRafale[numRaf].getParametresGeneraux().getDefPortes().getPortesLength();
			Porte[] tabPorte = tabRafale[numRaf].getParametresGeneraux().getDefPortes().getPortes();

			// The receive channel count of the salvo's first shot is used for all of its shots.
			int nbVoiesRecep = tabRafale[numRaf].getSequences(0).getTirs(0).getReception().getNbVoiesReception();
		
			final GateDataAccessInfo[] infoGateAcquireTrigger = new GateDataAccessInfo[nbPorte];
			infoGate[numRaf] = infoGateAcquireTrigger;
			
			int nbTir = getNbTirTotal(tabRafale[numRaf]);
			
			for(int numTir = 0 ; numTir < nbTir; numTir++) {
				// Per-shot counters: the nth gate saving a given kind takes the nth descriptor
				// entry of that kind, which getBinDescIndex turns into an index into
				// dataOffsetsInTrigger.
				int indexAscan = 0;
				int indexTFM = 0;
				int indexEchoDyn = 0;
				
				int indexTFMProfile = 0;
				int indexTFMProfileEcho = 0;
				int indexAscanElem = 0;	// index pour les ascans voies elementaires du tir
				
				descXml.getShotDescSaves(numShotAbsolut);

				for(int numPorte = 0; numPorte < nbPorte; numPorte++) {
					GateDataAccessInfo gateInfo = infoGateAcquireTrigger[numPorte];
					// Created on the salvo's first shot and reused for its later shots.
					if(gateInfo == null) {
						gateInfo = new GateDataAccessInfo();
						infoGateAcquireTrigger[numPorte] = gateInfo;
						gateInfo.peakOffsetInTrigger = new int[nbTir];
						gateInfo.peakSize = new int[nbTir];
					}
					// valeur des pics (ONLY IF PORTE AD ENABLE)
					if (tabPorte[numPorte].getSaveAD()){
						gateInfo.peakOffsetInTrigger[numTir] = offsetPeak;
						gateInfo.peakSize[numTir] = PEAK_SIZE_BYTE;
						mapGate.put(offsetPeak, gateInfo);
						offsetPeak += gateInfo.peakSize[numTir];
						// 2 octets supplementaires en mode HR
						if(tabPorte[numPorte].getDistanceModeHRsLength() > 0){
							boolean isHR = tabPorte[numPorte].getDistanceModeHRs(tabPorte[numPorte].getMode());
							if (isHR) 
								offsetPeak+=2;
						}					
					}
					
					if (tabPorte[numPorte].getSaveAscan()) {

						if(gateInfo.ascanOffsetInTrigger == null) {
							gateInfo.ascanOffsetInTrigger = new int[nbTir];
							gateInfo.ascanSize = new int[nbTir];
						}
						int indexData = descXml.getBinDescIndex(numShotAbsolut, 5, indexAscan++);
						gateInfo.ascanOffsetInTrigger[numTir] = dataOffsetsInTrigger[numShotAbsolut][indexData];
						gateInfo.ascanSize[numTir] = dataSizeInTrigger[numShotAbsolut][indexData];
					}
					

					if (tabPorte[numPorte].getSaveVoiesElem()) {
						
							if(gateInfo.ascanElemOffsetInTrigger == null) {
								gateInfo.ascanElemOffsetInTrigger = new int[nbTir][nbVoiesRecep];
								gateInfo.ascanElemSize = new int[nbTir][nbVoiesRecep];
							}
							for(int numVoie = 0; numVoie < nbVoiesRecep; numVoie++) {
								int indexData = descXml.getBinDescIndex(numShotAbsolut, 6, indexAscanElem++);
								gateInfo.ascanElemOffsetInTrigger[numTir][numVoie] = dataOffsetsInTrigger[numShotAbsolut][indexData];
								gateInfo.ascanElemSize[numTir][numVoie] = dataSizeInTrigger[numShotAbsolut][indexData];
							}
					}
					

					
					if (tabPorte[numPorte].getSaveTfm()) {
							// image TFM
							int indexData = descXml.getBinDescIndex(numShotAbsolut, 50, indexTFM++);
							// A negative index leaves the fields unchanged; image and echo fields
							// are not per shot, so they hold the last shot of the salvo that has
							// the entry.
							if (indexData >=0) {
								if (gateInfo.imageTFMAddressInTrigger==null){
									// One 2-slot array serves both the synthesis and the profile
									// images; whichever is found first allocates it.
									gateInfo.imageTFMAddressInTrigger = new int[2];  //  0 : TFM_SYNTHESE, 1:TFM_PROFILE
									gateInfo.imageTFMSizeInTrigger = new int[2];
								}
								gateInfo.imageTFMAddressInTrigger[INDEX_TFM_IMAGE] = dataOffsetsInTrigger[numShotAbsolut][indexData];
								gateInfo.imageTFMSizeInTrigger[INDEX_TFM_IMAGE] = dataSizeInTrigger[numShotAbsolut][indexData];
							}
						// echo H
						indexData = descXml.getBinDescIndex(numShotAbsolut, 51, indexEchoDyn);
						if (indexData >=0) {
							if (gateInfo.echoHTFMAddressInTrigger==null){
								gateInfo.echoHTFMAddressInTrigger = new int[1];
								gateInfo.echoHTFMSizeInTrigger = new int[1];
							}
							gateInfo.echoHTFMAddressInTrigger[0] = dataOffsetsInTrigger[numShotAbsolut][indexData];
							gateInfo.echoHTFMSizeInTrigger[0] = dataSizeInTrigger[numShotAbsolut][indexData];
						}
						
						// echo V
						int indexDataV = descXml.getBinDescIndex(numShotAbsolut, 52, indexEchoDyn++);
						if (indexDataV >=0) {
							if (gateInfo.echoVTFMAddressInTrigger==null){
								gateInfo.echoVTFMAddressInTrigger = new int[1];
								gateInfo.echoVTFMSizeInTrigger = new int[1];
							}
							gateInfo.echoVTFMAddressInTrigger[0] = dataOffsetsInTrigger[numShotAbsolut][indexDataV];
							gateInfo.echoVTFMSizeInTrigger[0] = dataSizeInTrigger[numShotAbsolut][indexDataV];
						}
					
						// profile image
						indexData = descXml.getBinDescIndex(numShotAbsolut, 53, indexTFMProfile++);
							if (indexData >=0) {
								if (gateInfo.imageTFMAddressInTrigger==null){
									gateInfo.imageTFMAddressInTrigger = new int[2];  //  0 : TFM_SYNTHESE, 1:TFM_PROFILE
									gateInfo.imageTFMSizeInTrigger = new int[2];
								}
								gateInfo.imageTFMAddressInTrigger[INDEX_ATFM_PROFILE_IMAGE] = dataOffsetsInTrigger[numShotAbsolut][indexData];
								gateInfo.imageTFMSizeInTrigger[INDEX_ATFM_PROFILE_IMAGE] = dataSizeInTrigger[numShotAbsolut][indexData];
						}
						
						// profile echo
						indexData = descXml.getBinDescIndex(numShotAbsolut, 54, indexTFMProfileEcho++);
						if (indexData >=0) {
							gateInfo.profileATFMAddressInTrigger = dataOffsetsInTrigger[numShotAbsolut][indexData];
							gateInfo.profileATFMSizeInTrigger = dataSizeInTrigger[numShotAbsolut][indexData];
						
						}
					}
				}
				++numShotAbsolut; 
			}
		}
		}catch(Exception exc){
			// The configuration does not match the descriptor: the caller gets the failure.
			throw new IOException(exc);
		}
	}
	
	/**
	 * Counts the shots over all sequences: 3 sequences of 4 shots give 12.
	 */
	private int getNbTirTotal(Rafale raf) {
		int nbTir = 0;
		for (int numSeq = 0; numSeq<raf.getSequencesLength(); numSeq++) {
			nbTir += raf.getSequences(numSeq).getTirsLength();
		}
		return nbTir;
	}

	public int getNbTriggers(){
		return nbTrigger;
	}
	/*
	 * adresses et tailles des data par porte
	 */
	public int getPeakGateDataAddress(int salvoId, int shotIndex, int gateId){
		return infoGate[salvoId][gateId].peakOffsetInTrigger[shotIndex];
	}
	public int getPeakGateDataSize(int salvoId, int shotIndex, int gateId){
		return infoGate[salvoId][gateId].peakSize[shotIndex];
	}
	public int getAscanGateDataAddress(int salvoId, int shotIndex, int gateId){
		return infoGate[salvoId][gateId].ascanOffsetInTrigger[shotIndex];
	}	
	public int getAscanGateDataSize(int salvoId, int shotIndex, int gateId){
		return infoGate[salvoId][gateId].ascanSize[shotIndex];
	}	
	public int getVoieElemGateDataAddress(int salvoId, int shotIndex, int gateId, int channelIndex){
		return infoGate[salvoId][gateId].ascanElemOffsetInTrigger[shotIndex][channelIndex];
	}
	/**
	 * Returns the size of receive channel 0 for that shot.
	 */
	public int getVoieElemGateDataSize(int salvoId, int shotIndex, int gateId){
		return infoGate[salvoId][gateId].ascanElemSize[shotIndex][0];
	}
	/**
	 * Image and echo values are held once per gate, not per shot.
	 */
	public int getImageGateDataAddress(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].imageTFMAddressInTrigger[imageId];
	}	
	public int getImageGateDataSize(int salvoId, int gateId, int imageId){
		return infoGate[salvoId][gateId].imageTFMSizeInTrigger[imageId];
	}
	public int getEchoHGateDataAddress(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].echoHTFMAddressInTrigger[imageId];
	}	
	public int getEchoHGateDataSize(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].echoHTFMSizeInTrigger[imageId];
	}
	public int getEchoVGateDataAddress(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].echoVTFMAddressInTrigger[imageId];
	}	
	public int getEchoVGateDataSize(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].echoVTFMSizeInTrigger[imageId];
	}
	/**
	 * A gate holds a single profile echo, so imageId does not select anything.
	 */
	public int getProfileEchoDataAddress(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].profileATFMAddressInTrigger;
	}

	public int getProfileEchoDataSize(int salvoId, int gateId, int imageId) {
		return infoGate[salvoId][gateId].profileATFMSizeInTrigger;
	}
	
	/**
	 * Allocated when getCoderPos is given a null array; callers pass the returned array back so
	 * that this buffer is reused.
	 */
	ByteBuffer coderBB;

	/**
	 * Reads one float per coder at the trigger's record start + 20 and stores them as doubles:
	 * with 1000-byte records, trigger 3 is read at 3020.
	 */
	public double[] getCoderPos(int triggerId, double[] coder) throws IOException{

		if (coder == null){
			coder = new double[descXml.getNbCartoByShot()];
			coderBB = ByteBuffer.allocateDirect(4*coder.length); 
			coderBB.order(ByteOrder.nativeOrder());
		}
		
		channelDesc = getValidChannelDesc();
		// The long cast keeps the position from overflowing int; 100000-byte records times 30000
		// triggers already exceeds the int range. The read is positional, so it does not move the
		// channel position that readDesc sets under its lock.
		coderBB.rewind();
		channelDesc.read(coderBB, ((long)descTriggerSize)*triggerId+FIXED_HEADER_DESC_SIZE);
		
		for (int i = 0; i < coder.length; i++)
			coder[i] = coderBB.getFloat(4*i);

		return coder;
	}
	
	/**
	 * Copies dataSize bytes from "desc.bin", at the trigger's record + 20 + dataAddress, into
	 * buffer from its position; the limit is restored. An interrupt or a close leaves the buffer
	 * cleared and the interrupt flag set, with no exception.
	 */
	public void readDesc(final int triggerId,final ByteBuffer buffer,final int dataAddress,final int dataSize) throws IOException {
        try 
        {
            if (Thread.interrupted())
                throw new InterruptedException();

            lock.lockInterruptibly();
            
            try
            {
            
                // The read is relative to the channel position set next, which is why the lock is
                // held.
                channelDesc = getValidChannelDesc();
        		channelDesc.position(((long)descTriggerSize)*triggerId + FIXED_HEADER_DESC_SIZE +dataAddress);
        		int oldLimit = buffer.limit();
        		buffer.limit(buffer.position() + dataSize);
        		channelDesc.read(buffer);
        		buffer.limit(oldLimit);
                
            }
            catch(ClosedByInterruptException ex){
                // les canaux seront reouverts a la prochaine lecture
                channelDesc.close();
                // Closed channels, with their streams, are reopened by the getValid methods on the
                // next read.
                channelData.close();
                // Partial data is discarded; the caller sees an empty buffer.
                buffer.clear();  
            }
            catch(ClosedChannelException ex)
            {
                // A channel ended by close is reported as an interruption, not as an I/O error.
                if (closed)
                    throw new InterruptedException();
                throw ex;
            }
            finally
            {
                lock.unlock();
            }
        }
		catch(InterruptedException e) {
            // Thread.interrupted and lockInterruptibly clear the flag, so it is set again for the
            // caller.
            Thread.currentThread().interrupt();
            buffer.clear();

        }
		
		
	}

	/**
	 * Direct buffer in native order, matching how the read methods decode values.
	 */
	public static ByteBuffer allocateBufferNative(int size){
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		buffer.order(ByteOrder.nativeOrder());
		return buffer;
	}
	

	// dataAddress : offset dans ad.bin
	public void readAD(int triggerId, ByteBuffer buffer, int dataAddress, int dataSize) throws IOException{
		int oldLimit = buffer.limit();
		channelAD = getValidChannelAD();
		GateDataAccessInfo gInfo = mapGate.get(dataAddress);
		// Later shots' offsets are also keys, but only a first-shot address starts the gathering.
		if(gInfo != null && gInfo.peakOffsetInTrigger[0] == dataAddress) {
			// lecture des pics de la porte pour chaque tir
			int nbTir = gInfo.peakOffsetInTrigger.length;
			// adTriggerSize is long, so the product is computed in long.
			long fileOffset = triggerId * adTriggerSize;
			int sizeLue = 0;
			for(int numT = 0; numT < nbTir; numT++) {
				int limit = buffer.position()+ gInfo.peakSize[numT];
				buffer.limit(limit);
				long readOffset = fileOffset + gInfo.peakOffsetInTrigger[numT];
				channelAD.read(buffer, readOffset);
				buffer.position(limit);
				sizeLue+= gInfo.peakSize[numT];
				if (sizeLue == dataSize ){
					break;
				}
			}
		} else {
			buffer.limit(buffer.position()+dataSize);
			long fileOffset = triggerId * adTriggerSize + dataAddress;
			channelAD.read(buffer, fileOffset);
		}
		buffer.limit(oldLimit);
	}

	
	// dataAddress : offset dans le trigger de data.bin
	public void readData(final int triggerId,final ByteBuffer buffer,final int dataAddress,final int dataSize) throws IOException{
        try 
        {
            if (Thread.interrupted())
                throw new InterruptedException();
            
            lock.lockInterruptibly();
            try{
	  		
				// offset du trigger dans data.bin, lu dans desc.bin
				long fileOffset = (long) triggerId * descTriggerSize + 4;
				
				bufferForOffset.rewind();
				channelDesc = getValidChannelDesc();
				channelData = getValidChannelData();
				channelDesc.read(bufferForOffset, fileOffset);
				
				long offsetData =bufferForOffset.getLong(0);
				offsetData += dataAddress;
				int oldLimit = buffer.limit();
				buffer.limit(buffer.position()+dataSize);
				channelData.read(buffer, offsetData) ;
				buffer.limit(oldLimit);

            }catch(ClosedByInterruptException ex){
                    // les canaux seront reouverts a la prochaine lecture
                    channelDesc.close();
                    channelData.close();
                    buffer.clear();
	
            }catch(ClosedChannelException ex){
                if (closed)
                    throw new InterruptedException();
                throw ex;
            }finally {
                lock.unlock();
            }
            }
			catch(InterruptedException e) {
	            Thread.currentThread().interrupt();
	            buffer.clear();

	        }
			
	}

	
	//---------------- reouvrir les fichiers si necessaire ---------------
    private FileChannel getValidChannelDesc() throws IOException{
        if (closed)
            throw new ClosedChannelException();
        if (channelDesc==null || !channelDesc.isOpen()){
            fileDesc = new FileInputStream(fileDescName);
            channelDesc = fileDesc.getChannel(); 
        }
        return channelDesc;
    }
    private FileChannel getValidChannelData() throws IOException{
        if (closed)
            throw new ClosedChannelException();
        if (channelData==null || !channelData.isOpen()){
        	fileData = new FileInputStream(fileDataName);
            channelData = fileData.getChannel(); 
        }
        return channelData;    
    }
    private FileChannel getValidChannelAD() throws IOException{
        if (closed)
            throw new ClosedChannelException();
        if (channelAD==null || !channelAD.isOpen()){
        	fileAD = new FileInputStream(fileADName);
            channelAD = fileAD.getChannel(); 
        }
        return channelAD;    
    }
    
    // taille des codeurs dans "desc.bin" : 4 * getNbCartoByShot()
    public int getCodersSize(){
    	return codersSize;
    }
 
    /**
     * Sums the parent of the acquisition directory, so sibling entries are counted: for
     * "/scans/s1" the total covers "/scans"; the absolute path gives a relative directory a
     * parent.
     */
    private void computeSize() {
    
        File file = new File(acqFileDirectory);
        file = file.getAbsoluteFile().getParentFile();
        dataSize = computeSize(file);
        
    }
    
    /**
     * A plain file gives its length; a directory gives the sum of its children, recursively.
     */
    private long computeSize( File file)
    {
        if (!file.isDirectory())
            return file.length();
           
        long size = 0;
        for (File child : file.listFiles()) {
            size+=computeSize(child);
        }
        return size;
    }
    
	/**
	 * Value computed once by init; it is not updated when files change later.
	 */
	public long getBinDataSize() {
		return dataSize;
	}

}
