/*
 * Maps an acquisition model and its file accessor onto the IFrameInfo interface, giving byte
 * addresses and sizes for trigger, peak, signal, image, echo, profile and channel data. The
 * constructor reads the model once: it fixes the salvo array from the first control zone and,
 * through initAdress, the coder resolutions, offsets and the three region starts. Every frameId
 * gets the same layout: the trigger block begins at 0, AD data follows it, and the remaining data
 * starts 1024 bytes after that. Each offset inside a region comes from the file accessor.
 * extractTrigger decodes coder floats into one shared AcquireTrigger, which each call overwrites.
 */
package fr.m2m.hal.access;

import fr.m2m.multi2000.configurationdecontrole.ControleZone;
import fr.m2m.multi2000.configurationdecontrole.Rafale;
import fr.m2m.multi2000.m2kdata.M2kData;
import fr.m2m.multi2000.m2kdataextend.M2kDataEx;
import fr.multi2000.configurationdecontrole.Coder;
import fr.multi2000.porte.Porte;

import java.nio.ByteBuffer;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class AcquireFrameInfo implements IFrameInfo {
	public static final long OFFSET_ADDRESS_DESC = 0;
	public static final long OFFSET_ADDRESS_AD = 10 * 1024 * 1024;
	public static final long OFFSET_ADDRESS_DATA = 100 * 1024 * 1024;
	
	private final AcquireFileDataAccess fileDataAccess;
	/**
	 * Salvos of zone 0 of settings 0, read once at construction; every salvoIndex argument indexes
	 * this array.
	 */
	private final Rafale[] tabSalvo;
	private final M2kData acquireModel;
	
	private long triggerAddress;
	private int triggerSize;
	/**
	 * Single trigger instance, reused and overwritten by every extractTrigger call.
	 */
	private final AcquireTrigger trigger = new AcquireTrigger();
	/**
	 * True when the primary trajectory id is 0; extractTrigger then stores each float as a time
	 * instead of a coder value.
	 */
	private boolean acquiTemps = false;
	/**
	 * Index 0 scales the primary axis coder and index 1 the secondary; each stays 1 unless a coder
	 * with the matching name is found.
	 */
	private final double[] coderResolution = new double[2];
	/**
	 * Trajectory start positions, filled only for models older than 9.3.0; otherwise both stay 0.
	 */
	private final double[] acquiOffset = new double[2];

	/**
	 * Per-salvo cache of getDataIds results, so each set is built only once.
	 */
	private final HashMap<Integer, Set<Integer>> datasIdSet = new HashMap<Integer, Set<Integer>>();

	/**
	 * Region starts computed in initAdress: AD data right after the trigger block, the other data
	 * 1024 bytes beyond that.
	 */
	private long adFirstAddress;
	private long dataFirstAddress;
	
	public AcquireFrameInfo(AcquireFileDataAccess fileDataAccess, M2kData acquireModel) {
		this.fileDataAccess = fileDataAccess;
		this.acquireModel = acquireModel;
		// tabSalvo is a snapshot, while getControleZone re-reads the same zone from the model on
		// every call.
		this.tabSalvo = acquireModel.getConfigurationDeControle().getReglagesUs(0).getControle().getControleZones(0).getRafales();
		initAdress();
	}

	private void initAdress() {
		this.triggerAddress = OFFSET_ADDRESS_DESC;
		// The trigger block is as long as the coder section reported by the file accessor.
		this.triggerSize = fileDataAccess.getCodersSize();

		Coder[] tabC = acquireModel.getConfigurationDeControle().getParametresMecanique().getCoders();

		int idTraj = acquireModel.getAcquisition().getScenario().getTrajPrimaire();
		// Trajectory id 0 switches trigger decoding to time mode; the id is still used below to
		// look up the axis name.
		if(idTraj==0) {
			acquiTemps = true;
			}
		String axeBal = acquireModel.getConfigurationDeControle().getParametresMecanique().getTrajectoires(idTraj).getAxe();

		String axeInc = null;
		// Offsets come from the trajectory start only for model versions below 9.3.0, as compared
		// by M2kDataEx.compareVersions.
		if(M2kDataEx.compareVersions(acquireModel.getVersionStr(), "9.3.0")<0) {
			acquiOffset[0] = acquireModel.getConfigurationDeControle().getParametresMecanique().getTrajectoires(idTraj).getDebut();
		}

		// Without a secondary trajectory the secondary axis name stays null, which keeps
		// coderResolution[1] at 1.
		if(acquireModel.getAcquisition().getScenario().getHasTrajSecondaire()) {
			idTraj = acquireModel.getAcquisition().getScenario().getTrajSecondaire();
			axeInc = acquireModel.getConfigurationDeControle().getParametresMecanique().getTrajectoires(idTraj).getAxe();
			if(M2kDataEx.compareVersions(acquireModel.getVersionStr(), "9.3.0")<0) {
				acquiOffset[1] = acquireModel.getConfigurationDeControle().getParametresMecanique().getTrajectoires(idTraj).getDebut();
			}
		}

		coderResolution[0] = 1;
		coderResolution[1] = 1;

		// Coders are matched by name against both axis names; if several coders share a name, the
		// last one wins.
		for(int i=0;i<tabC.length;i++) {
			if(tabC[i].getName().equals(axeBal)) {
				coderResolution[0]= tabC[i].getResolution();
			}
			if(axeInc!=null) {
				if(tabC[i].getName().equals(axeInc)) {
					coderResolution[1] = tabC[i].getResolution();
				}
			}
		}
		// Example: a coder size of 8 bytes puts AD data at 8 and the remaining data at 8 + 1024 =
		// 1032.
		adFirstAddress = triggerAddress + triggerSize;
		dataFirstAddress = adFirstAddress + 1024;		
	}

	/**
	 * Lazily created view of salvo ids 0..n-1; size and iteration read the zone's rafale count
	 * from the model each time instead of storing the ids.
	 */
	Set<Integer>salvos = null;
	public Set<Integer> getSalvoIds() {
		if(salvos==null) {
			salvos = new AbstractSet<Integer>() {
				@Override
				public Iterator<Integer> iterator() {
					return new Iterator<Integer>() {
						private int salvoIndex = 0;
						// The count is captured when the iterator is created, so a single
						// iteration sees a fixed range.
						private final int nbRafale = getControleZone().getRafalesLength();
						
						@Override
						public boolean hasNext() {
							return salvoIndex<nbRafale;
						}
						@Override
						public Integer next() {
							return salvoIndex++;
						}							
					};
				}
				
				@Override
				public int size() {
					return getControleZone().getRafalesLength();
				}
				@Override
				public boolean contains(Object o) {
					int salvo = (Integer)o;
					// Membership is a range test: with 4 rafales, 3 is contained, while 4 and -1
					// are not.
					return salvo>=0 && salvo<size();
				}
			};
		}
		return salvos;
	}
	
	private ControleZone getControleZone() {
		return acquireModel.getConfigurationDeControle().getReglagesUs(0).getControle().getControleZones(0);
	}

	@Override
	public long getFrameSize(int frameId) {
		// A frame consists only of its trigger block; frameId is ignored here and in the next two
		// methods.
		return this.triggerSize;
	}

	@Override
	public long getTriggerAddress(int frameId) {
		return triggerAddress;
	}

	@Override
	public int getTriggerSize(int frameId) {
		return triggerSize;
	}
	
	@Override
	public IFrameExtractor.ITrigger extractTrigger(int frameId, ByteBuffer triggerBuffer) {
		// Each coder value is a 4-byte float, so a trigger size of 8 gives 2 floats, read at
		// offsets 0 and 4.
		int nbCoder = getTriggerSize(frameId)/4;
		// the coder value array must exist before it can be filled
		if (!acquiTemps && (trigger.values == null || trigger.values.length < nbCoder)) {
			// The current time is kept and only the array is replaced; a longer array from an
			// earlier call is reused as is.
			trigger.init(trigger.time, new int[nbCoder]);
		}
		for (int i = 0; i < nbCoder; i++) {
			// Absolute reads leave the buffer position untouched; byte order is the buffer's own.
			float pos = triggerBuffer.getFloat(4*i);
			if (acquiTemps) {
				// In time mode every float overwrites time, so the last one read is kept.
				trigger.time = pos;
			} else {
				// Positions are scaled by the matching resolution and truncated toward zero: 12.75
				// with resolution 10 gives 127.
				trigger.values[i] = (int) (pos * coderResolution[i]);
			}
		}
		// The same object is returned each time, so callers must read it before the next call.
		return trigger;
	}

	@Override
	public int getShotCount(int salvoIndex) {
		return tabSalvo[salvoIndex].getNbSignauxTotal();
	}

	/**
	 * Gain is not provided: hasGain is false, and the address and size methods report -1 and 0.
	 */
	@Override
	public boolean hasGain(int salvoIndex) {
		return false;
	}

	@Override
	public long getGainAddress(int frameId, int salvoIndex) {
		return -1;
	}

	@Override
	public int getGainSize(int frameId, int salvoIndex) {
		return 0;
	}

	@Override
	public Set<Integer> getDataIds(final int salvoIndex) {
		// Returns the cached set when this salvo was already asked for.
		Set<Integer> dataSet = datasIdSet.get(salvoIndex);
		if(dataSet!=null) {
			return dataSet;
		}
		// Salvo type 6 exposes only data id 0 and type 7 exposes ids 0 and 1, whatever their gate
		// count; other types get one id per gate.
		if (tabSalvo[salvoIndex].getParametresGeneraux().getTypeReglage() == 6) {
			dataSet = new AbstractSet<Integer>() {
				private final int nbData = 1;
				@Override
				public Iterator<Integer> iterator() {
					return new Iterator<Integer>() {
						private int dataId = 0;
						@Override
						public boolean hasNext() {
							return dataId<nbData;
						}

						@Override
						public Integer next() {
							return this.dataId++;
						}
					};
				}
				@Override
				public int size() {
					return nbData;
				}
				@Override
				public boolean contains(Object o) {
					int dataId = (Integer)o;
					return dataId>=0 && dataId<nbData;
				}
			};			
		}  else if (tabSalvo[salvoIndex].getParametresGeneraux().getTypeReglage() == 7) {
			dataSet = new AbstractSet<Integer>() {
				private final int nbData = 2;
				@Override
				public Iterator<Integer> iterator() {
					return new Iterator<Integer>() {
						private int dataId = 0;
						@Override
						public boolean hasNext() {
							return dataId<nbData;
						}
						@Override
						public Integer next() {
							return this.dataId++;
						}
					};
				}
				@Override
				public int size() {
					return nbData;
				}
				@Override
				public boolean contains(Object o) {
					int dataId = (Integer)o;
					return dataId>=0 && dataId<nbData;
				}
			};				
		} else {
			// Example: three gates give the unmodifiable set {0, 1, 2}, and no gates give an empty
			// set.
			int nbData = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortesLength();
			dataSet = new HashSet<Integer>(nbData);
			for(int dataId=0;dataId<nbData;dataId++) {
				dataSet.add(dataId);
			}
			dataSet = Collections.unmodifiableSet(dataSet);
		}
		// Cached sets are never invalidated, so later changes to the model's gates are not seen
		// for this salvo.
		datasIdSet.put(salvoIndex, dataSet);
		return dataSet;
	}

	/**
	 * Data ids map one to one onto gate indexes; most gate-based methods go through this, so the
	 * mapping lives in one place.
	 */
	public int getIndicePorteFromDataId(int salvoIndex, int dataId) {
		return dataId;
	}
	
	@Override
	public boolean hasSignalData(int salvoIndex, int dataId) {
		int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(idxPorte);
		return porte.getSaveAscan();
	}
	@Override
	public SortedSet<Integer> getSignalCompressionFactors(int salvoIndex, int dataId) {
		// The only compression factor offered is 0; the address and size methods below ignore the
		// factor argument.
		ArrayList<Integer>al = new ArrayList<Integer>();
		al.add(0);
		return new TreeSet<Integer>(al);
	}

	@Override
	public long getSignalDataAddress(int frameId, int salvoIndex, int dataId, int compressionFactor,
			int shotIndex) {
		int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
		// Offsets from the file accessor are relative to the data region, so dataFirstAddress is
		// added.
		return dataFirstAddress + fileDataAccess.getAscanGateDataAddress(salvoIndex, shotIndex, idxPorte);
	}

	@Override
	public int getSignalDataSize(int frameId, int salvoIndex, int dataId, int compressionFactor,
			int shotIndex) {
		int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
		return fileDataAccess.getAscanGateDataSize(salvoIndex, shotIndex, idxPorte);
	}

	@Override
	public boolean hasPeakEchoData(int salvoIndex, int dataId) {
		int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(idxPorte);
		return porte.getSaveAD();
	}

	@Override
	public long getPeakEchoDataAddress(int frameId, int salvoIndex, int dataId) {
		int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
		// Peak echo data for all shots is addressed as one block, starting at shot 0's offset
		// inside the AD region.
		return adFirstAddress + fileDataAccess.getPeakGateDataAddress(salvoIndex, 0, idxPorte);
	}

	@Override
	public int getPeakEchoDataSize(int frameId, int salvoIndex, int dataId) {
				int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
				int nbShot = getShotCount(salvoIndex);
				// Per-shot size times shot count: 16 bytes over 3 shots gives 48.
				return fileDataAccess.getPeakGateDataSize(salvoIndex, 0, idxPorte)*nbShot;
	}


	@Override
	public boolean hasImageData(int salvoIndex, int dataId) {
		// The image, echo and profile flags all come from gate 0 of the salvo, whatever the
		// dataId.
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(0);

		// Only data ids 0, 29 and 30 can carry an image.
		if ((dataId == 0) || (dataId == 30) || (dataId == 29)) {
			return porte.getSaveTfm();
		} else {
			return false;
		}
	}

	/**
	 * Ids 29 and 30 are renamed to the accessor's image indexes; any other id passes through
	 * unchanged.
	 */
	public int getIndiceImageFromDataId(int dataId) {
		if (dataId == 29) {
			dataId = AcquireFileDataAccess.INDEX_TFM_IMAGE;
		}
		if (dataId == 30) {
			dataId = AcquireFileDataAccess.INDEX_ATFM_PROFILE_IMAGE;
		}
		return dataId;
	}

	@Override
	public long getImageDataAddress(int frameId, int salvoIndex, int dataId) {
		int indexAcquire = getIndiceImageFromDataId(dataId);
		// Image offsets are requested for shot 0 and added to the data region start; the echo
		// methods below follow the same pattern.
		return dataFirstAddress + fileDataAccess.getImageGateDataAddress(salvoIndex, 0, indexAcquire);
	}

	@Override
	public int getImageDataSize(int frameId, int salvoIndex, int dataId) {
		int indexAcquire = getIndiceImageFromDataId(dataId);
		return fileDataAccess.getImageGateDataSize(salvoIndex, 0, indexAcquire);
	}


	@Override
	public boolean hasHEchoData(int salvoIndex, int dataId) {
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(0);
		return porte.getSaveTfm();
	}

	@Override
	public long getHEchoDataAddress(int frameId, int salvoIndex, int dataId) {
		int indexAcquire = getIndiceImageFromDataId(dataId);
		return dataFirstAddress + fileDataAccess.getEchoHGateDataAddress(salvoIndex, 0, indexAcquire);
	}
	
	@Override
	public int getHEchoDataSize(int frameId, int salvoIndex, int dataId) {
		int indexAcquire = getIndiceImageFromDataId(dataId);
		return fileDataAccess.getEchoHGateDataSize(salvoIndex, 0, indexAcquire);
	}

	@Override
	public boolean hasVEchoData(int salvoIndex, int dataId) {
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(0);
		return porte.getSaveTfm();
	}

	@Override
	public long getVEchoDataAddress(int frameId, int salvoIndex, int dataId) {
		int indexAcquire = getIndiceImageFromDataId(dataId);
		return dataFirstAddress + fileDataAccess.getEchoVGateDataAddress(salvoIndex, 0, indexAcquire);
	}

	@Override
	public int getVEchoDataSize(int frameId, int salvoIndex, int dataId) {
		int indexAcquire = getIndiceImageFromDataId(dataId);
		return fileDataAccess.getEchoVGateDataSize(salvoIndex, 0, indexAcquire);
	}
	
	@Override
	public boolean hasProfileData(int salvoIndex, int dataId) {
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(0);
		boolean tfmSave = porte.getSaveTfm();
		// Profiles exist only for salvo type 7 when gate 0's saveTfm flag is set.
		if ((tabSalvo[salvoIndex].getParametresGeneraux().getTypeReglage() !=7)) {
			return false;
		}
		return tfmSave;
	}

	@Override
	public long getProfileDataAddress(int frameId, int salvoIndex, int dataID) {
		// Unlike images, the profile id is passed to the accessor without remapping.
		return dataFirstAddress + fileDataAccess.getProfileEchoDataAddress(salvoIndex, 0, dataID);
	}

	@Override
	public int getProfileDataSize(int frameId, int salvoIndex, int dataID) {
		return fileDataAccess.getProfileEchoDataSize(salvoIndex, 0, dataID);
	}

	@Override
	public boolean hasChannelData(int salvoIndex, int dataId) {
		int idxPorte = getIndicePorteFromDataId(salvoIndex, dataId);
		Porte porte = tabSalvo[salvoIndex].getParametresGeneraux().getDefPortes().getPortes(idxPorte);
		return porte.getSaveVoiesElem();
	}

	@Override
	public int getChannelCount(int salvoId, int dataId, int shotIndex) {
		// Every shot and data id report the receive channel count of the salvo's first sequence
		// and first shot.
		return tabSalvo[salvoId].getSequences(0).getTirs(0).getReception().getNbVoiesReception();
	}

	@Override
	public long getChannelDataAddress(int frameId, int salvoId, int dataId, int shotIndex, int channelIndex) {
		// -1 marks a gate without channel data; the size method below does no such check.
		if(!hasChannelData(salvoId, dataId)) return -1;
		return dataFirstAddress + fileDataAccess.getVoieElemGateDataAddress(salvoId, shotIndex, dataId, channelIndex);
	}

	@Override
	public int getChannelDataSize(int frameId, int salvoId, int dataId, int shotIndex, int channelIndex) {
		// Size depends only on salvo, shot and data id, so every channel of a shot has the same
		// length.
		return fileDataAccess.getVoieElemGateDataSize(salvoId, shotIndex, dataId);
	}

	/**
	 * These return the region starts fixed by initAdress, which never change after construction.
	 */
	public long getTriggerAddress() {
		return triggerAddress;
	}
	public long getADFirstAddress() {
		return adFirstAddress;
	}

	public long getDataFirstAddress() {
		return dataFirstAddress;
	}

	/*
	 * gestion des pics
	 */

	@Override
	public boolean hasPeakData(int salvoId, int dataId) {
		// hasPeakData is always false, yet the address and size methods still compute from the AD
		// region start and the given shot index.
		return false;
	}

	@Override
	public long getPeakDataAddress(int frameId, int salvoId, int dataId, int shotIndex) {
		return adFirstAddress + fileDataAccess.getPeakGateDataAddress(salvoId, shotIndex, dataId);
	}

	@Override
	public int getPeakDataSize(int frameId, int salvoId, int dataId, int shotIndex) {
		return fileDataAccess.getPeakGateDataSize(salvoId, shotIndex, dataId);
	}

    @Override
    public double[] getCoderResolution() {
    	// Returns the field itself, so a caller writing into it changes the scaling used by later
    	// extractTrigger calls.
    	return coderResolution;
    }

    @Override
	public double[] getAcquisitionOffset() {
		// Also the live field array, not a copy.
		return acquiOffset;
	}
    
	
	@Override
	public boolean hasChannelSaturationData(int salvoId, int dataId) {
		// Saturation and statistics queries throw UnsupportedOperationException for any argument,
		// so callers must not request them here.
		throw new UnsupportedOperationException();
	}

	@Override
	public long getChannelSaturationDataAddress(int frameId, int salvoId, int dataId, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelSaturationDataSize(int frameId, int salvoId, int dataId, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasSampleSaturationData(int salvoId, int dataId) {
		throw new UnsupportedOperationException();
	}
	@Override
	public long getSampleSaturationDataAddress(int frameId, int salvoId, int dataId, int shotIndex) {
		throw new UnsupportedOperationException();
	}
	@Override
	public int getSampleSaturationDataSize(int frameId, int salvoId, int dataId, int shotIndex) {
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean hasShotStatistics(int salvoId, int shotIndex) {
		throw new UnsupportedOperationException();
	}
	@Override
	public long getShotStatisticsDataAddress(int frameId, int salvoId, int dataId, int shotIndex) {
		throw new UnsupportedOperationException();
	}
	@Override
	public int getShotStatisticsDataSize(int frameId, int salvoId, int dataId, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasFrameStatistics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFrameStatisticsDataAddress(int frameId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFrameStatisticsDataSize(int frameId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasDataStatistics(int salvoId, int dataId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDataStatisticsDataAddress(int frameId, int salvoId, int dataId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getDataStatisticsDataSize(int frameId, int salvoId, int dataId) {
		throw new UnsupportedOperationException();
	}
}
