/*
 * Manages the offline caches of one id, where each cache is named id + "." + channel and paired
 * with a metadata entry that holds a timestamp. The constructor picks a storage and makes sure the
 * metadata file exists. initialize() rebuilds both maps from that file, and it must run before
 * update, getContent, setContent or getPath, because those use the maps. update() downloads a
 * channel when its remote timestamp is newer than the stored one. finalizeService() writes the
 * metadata back to disk.
 */
package com.zentetix.framework.cache;

import android.content.Context;

import com.zentetix.framework.SettingsModel;
import com.zentetix.framework.Utils;
import com.zentetix.framework.storage.SimpleStorage;
import com.zentetix.framework.storage.Storage;
import com.zentetix.framework.utils.Debug;

import java.io.File;

/**
 * Provides a simple way to handle caching for a specific application:
 * - check for available resources
 * - manages updates for initial assets
 */

public class MIAOfflineCacheService {
	
	////////////////////////
	// CLASS VARIABLES
	////////////////////////
	
	/*
	 * Context of the calling activity
	 */
	
    private Context context;
    
    /*
     * Unique identifier used to differentiate caches
     */
	
	private String id;
	
	/*
	 * Storage used
	 */
	
	private Storage storage;
	
	/*
	 * Base folder used to arrange different caches
	 */
	
	private final String baseFolder;
	
	/*
	 * Name of the file holding the caches metadata
	 */
	
	private final String metadataFile;
	
	/*
	 * Map of offline caches
	 */
	
	private MIAOfflineCacheMap miaOfflineCacheMap;
	
	/*
	 * Map of offline caches metadata
	 */
	
	private MIAOfflineMetadataMap miaOfflineMetadataMap;
	
	////////////////////////
	// CONSTRUCTORS
	////////////////////////
	
	public MIAOfflineCacheService(Context context, String id) {
    	
    	//set class variables
		this.context = context;
		this.id = id;
		
		//check external storage
        if (!Utils.isVersionUnsafeForExternalStorage() && SimpleStorage.isExternalStorageWritable()) {
        	// External storage is used only when the version check passes and the medium is
        	// writable; the same test below picks the folder form, so storage and baseFolder
        	// always agree.
        	this.storage = SimpleStorage.getExternalStorage();	
        }
        //else, try with internal storage
        else {
        	this.storage = SimpleStorage.getInternalStorage(this.context);
        }
        
        //check folder suffix
        if (!Utils.isVersionUnsafeForExternalStorage() && SimpleStorage.isExternalStorageWritable()) {
        	// On external storage the base folder ends with a separator, e.g. app name "App" gives
        	// "App/"; on internal storage it is the bare name.
        	this.baseFolder = Utils.getApplicationName(this.context) + File.separator;	
        }
        //else, try with internal storage
        else {
        	this.baseFolder = Utils.getApplicationName(this.context);
        }

        metadataFile = "__offlinecaches";
        
        // This path is only logged; every storage call below takes paths relative to the storage
        // root.
        String fullPath = storage.getAbsolutePath() + File.separator + baseFolder;

        Debug.log("# fullPath : " + fullPath);

        // An empty application name gives an empty base folder, and then no directory is created;
        // the metadata file sits at the storage root.
        if (baseFolder.length() > 0) {
            storage.createDirectory(baseFolder, false);
        }
        
        // On first run an empty serialized map is written, so initialize() always has a file to
        // read.
        if (!storage.isFileExist(baseFolder, metadataFile)) {
        	//create metadata file
			storage.createFile(baseFolder, metadataFile
					, MIAOfflineMetadataMap.serialize(new MIAOfflineMetadataMap()));
        }
    }
	
	/**
	 * init the offline cache service
	 */
	
	public void initialize() {
		//INITIALIZE MAPS
		
        miaOfflineCacheMap = new MIAOfflineCacheMap();
        // Both maps start empty on each call, so calling initialize() again drops in-memory
        // entries that finalizeService() has not yet saved.
        miaOfflineMetadataMap = new MIAOfflineMetadataMap();
        
    	// A read or parse failure is only printed; the maps keep whatever entries were added
    	// before the failure.
    	try {
			//read metadata file
			String metadata = storage.readTextFile(baseFolder, metadataFile);
        	//deserialize to MIAOfflineMetadataMap
        	MIAOfflineMetadataMap miaOfflineMetadataMapTemp = MIAOfflineMetadataMap.deserialize(metadata);
        	// A null result from deserialize leaves both maps empty.
        	if (miaOfflineMetadataMapTemp != null) {
        		for (MIAOfflineMetadata miaOfflineMetaData : miaOfflineMetadataMapTemp.getMetadata()) {
        			miaOfflineMetadataMap.add(miaOfflineMetaData);
        			// Each stored entry gets a cache object whose constructor creates its folder
        			// if it is missing.
        			miaOfflineCacheMap.add(new MIAOfflineCache(context,miaOfflineMetaData.getId()));
        		}
        	}
		}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	
    	for (int i=0;i<miaOfflineCacheMap.size();++i) {
    		Debug.log("# cache : " + miaOfflineCacheMap.getCache().get(i).getId());
    	}
    	
    	for (int i=0;i<miaOfflineMetadataMap.size();++i) {
    		Debug.log("# metadata : " + miaOfflineMetadataMap.getMetadata().get(i).getId() + ", " + miaOfflineMetadataMap.getMetadata().get(i).getTimestamp());
    	}
	}
	
	/**
	 * Downloads remote caches whose timestamp is newer than the stored one
	 */
	
	public void update(SettingsModel.OfflineCache[] offlineCaches) {
		
		// A null array does nothing; each entry below is handled on its own.
		if (offlineCaches != null) {
    		for (int i=0; i<offlineCaches.length; ++i) {
        		try {
        			SettingsModel.OfflineCache offlineCache = offlineCaches[i];
        			// Entries with no channel, no url or a timestamp of "-1" are skipped; a null
        			// timestamp throws here and is caught per entry.
        			if (offlineCache.getChannel() != null && offlineCache.getUrl() != null 
        					&& !offlineCache.getTimestamp().equalsIgnoreCase("-1")) {
        				
        				// A non-numeric timestamp throws NumberFormatException, which the catch
        				// below prints, skipping only this entry.
        				final long timestampL = Long.parseLong(offlineCache.getTimestamp());
        				
        				Debug.log("# found a channel remotely : {" + offlineCache.getChannel() + ", " + offlineCache.getUrl() + ", " + offlineCache.getTimestamp() + "}");
        				
        				MIAOfflineCache miaOfflineCache;
        				// For example, id "u1" and channel "news" give cache "u1.news", downloaded
        				// first into "temp_u1.news".
        				final String cacheDirectory = id + "." + offlineCache.getChannel();
        				String tempDirectory = "temp_" + cacheDirectory;
        				
        				// A channel seen for the first time is recorded with timestamp 1, so it
        				// downloads whenever the remote timestamp is greater than 1.
        				if (!miaOfflineCacheMap.exists(cacheDirectory)
        						&& !miaOfflineMetadataMap.exists(cacheDirectory)) {
        					
        					miaOfflineCache = new MIAOfflineCache(context,cacheDirectory);
        					MIAOfflineMetadata miaOfflineMetadata = new MIAOfflineMetadata(cacheDirectory,1);
        					miaOfflineCacheMap.add(miaOfflineCache);
        					miaOfflineMetadataMap.add(miaOfflineMetadata);

        				}
        				
        				//download remote data
        				if (miaOfflineCacheMap.exists(cacheDirectory) && miaOfflineMetadataMap.exists(cacheDirectory)) {
        					//check for timestamp
            				if (miaOfflineMetadataMap.get(cacheDirectory).getTimestamp() < timestampL) {
            					// warmUpContents runs the download and calls the callback before
            					// it returns, so the stored timestamp is already updated when the
            					// loop moves on.
            					Debug.log("# timestamp checked:\n - internal: " + miaOfflineMetadataMap.get(cacheDirectory).getTimestamp()
            							+ "\n - external: " + timestampL);
            					//force warming up
            					miaOfflineCacheMap.get(cacheDirectory).warmUpContents(tempDirectory, cacheDirectory, offlineCache, new Cacheable() {

									@Override
									public void onWarmed(Result result) {
										// ERROR leaves the stored timestamp unchanged, so the next
										// update() tries the download again.
										switch (result) {
											case ERROR:
										        break;
								    		case CORRECTLY_INTERNALLY:
								    			// Resetting to 1 means any later remote timestamp
								    			// above 1 triggers a new download.
								    			miaOfflineMetadataMap.get(cacheDirectory).setTimestamp(1);
								   				break;
								    		case CORRECTLY_EXTERNALLY:
								    			// Storing the remote timestamp stops the same
								    			// version from downloading again, since the test
								    			// needs stored < remote.
								    			miaOfflineMetadataMap.get(cacheDirectory).setTimestamp(timestampL);
								    			break;
								    	}
									}

                                    @Override
                                    public void onDataRetrieved(byte[] data) {

                                    }
								});
            				}	
        				}
        			}
        		}
        		catch (Exception e) {
    				// A failure in one entry does not stop the other entries.
    				e.printStackTrace();
    			}
        	}
    	}  
	}
	
	/**
	 * Retrieve resources contained in a certain cache for a given contentId
	 */
	
	public void getContent(String cacheId, String contentId, Cacheable cacheable) {
		MIAOfflineCache miaOfflineCache = null;
		
		// Cache names are built the same way as in update(), so "news" here finds "u1.news".
		String cacheName = id + "." + cacheId;
		
		Debug.log("########## checking for cache : " + cacheName);
		boolean cacheExists = cacheName != null && contentId != null && miaOfflineCacheMap != null
				&& miaOfflineCacheMap.get(cacheName) != null;
		Debug.log("########## cache valid ? " + (cacheName != null));
		Debug.log("########## contentId valid ? " + (contentId != null));
		Debug.log("########## miaOfflineCacheMap valid ? " + (miaOfflineCacheMap != null));
		Debug.log("########## miaOfflineCacheMap.get(cacheId) valid ? " + (miaOfflineCacheMap.get(cacheName) != null));
		
		// An unknown cache is created on demand with metadata timestamp 0, so any positive remote
		// timestamp in a later update() downloads it.
		if (!cacheExists) {
			try {
				miaOfflineCache = new MIAOfflineCache(context,cacheName);
				MIAOfflineMetadata miaOfflineMetadata = new MIAOfflineMetadata(cacheName, 0);
				miaOfflineCacheMap.add(miaOfflineCache);
				miaOfflineMetadataMap.add(miaOfflineMetadata);
			}
			catch (Exception e) {
				e.printStackTrace();
				// If the cache cannot be created, the callback gets null data so a caller waiting
				// on it is still notified.
				if (cacheable != null) {
                    cacheable.onDataRetrieved(null);
                }
				return;
			}
		}
		
		// With a non-null callback, MIAOfflineCache.getContent hands the read to a CacheRetriever
		// and the data arrives through the callback; the returned array is not used here.
		miaOfflineCacheMap.get(cacheName).getContent(contentId, cacheable);
	}
	
	/**
	 * Save resources in a certain cache for a given contentId
	 */
	
	public void setContent(String cacheId, String contentId, byte[] content) {
		String cacheName = id + "." + cacheId;
		
		Debug.log("########## checking for cache : " + cacheName);
		boolean cacheExists = cacheName != null && contentId != null && miaOfflineCacheMap != null
				&& miaOfflineCacheMap.get(cacheName) != null;
		Debug.log("########## cache valid ? " + (cacheName != null));
		Debug.log("########## contentId valid ? " + (contentId != null));
		Debug.log("########## miaOfflineCacheMap valid ? " + (miaOfflineCacheMap != null));
		Debug.log("########## miaOfflineCacheMap.get(cacheId) valid ? " + (miaOfflineCacheMap.get(cacheName) != null));
		
		// Unlike getContent and getPath, an unknown cache is not created here, so content for it
		// is not stored.
		if (cacheExists) {
			// The write is handed to a CacheAllocator, which receives the cache object.
			miaOfflineCacheMap.get(cacheName).setContent(content,contentId);	
		}
	}
	
	/**
	 * Retrieve the path of a resource contained in a certain cache for a given contentId
	 */
	
	public String getPath(String cacheId, String contentId) {
		MIAOfflineCache miaOfflineCache = null;
		
		String cacheName = id + "." + cacheId;
		
		Debug.log("########## checking for cache : " + cacheName);
		boolean cacheExists = cacheName != null && contentId != null && miaOfflineCacheMap != null
				&& miaOfflineCacheMap.get(cacheName) != null;
		Debug.log("########## cache valid ? " + (cacheName != null));
		Debug.log("########## contentId valid ? " + (contentId != null));
		Debug.log("########## miaOfflineCacheMap valid ? " + (miaOfflineCacheMap != null));
		Debug.log("########## miaOfflineCacheMap.get(cacheId) valid ? " + (miaOfflineCacheMap.get(cacheName) != null));
		
		// Unknown caches are registered with timestamp 0, as in getContent.
		if (!cacheExists) {
			try {
				miaOfflineCache = new MIAOfflineCache(context,cacheName);
				MIAOfflineMetadata miaOfflineMetadata = new MIAOfflineMetadata(cacheName, 0);
				miaOfflineCacheMap.add(miaOfflineCache);
				miaOfflineMetadataMap.add(miaOfflineMetadata);

			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// The result is the file's absolute path, or null when no file with that content id
		// exists.
		return miaOfflineCacheMap.get(cacheName).getPath(contentId);
	}
	
	/**
	 * Finalize the offline cache service (save metadata)
	 */
	
	public void finalizeService() {
		
		Debug.log("# finalizing offline cache service");
		
		// The null checks let finalizeService() run even when initialize() was never called.
		if (miaOfflineCacheMap != null) {
			for (int i=0;i<miaOfflineCacheMap.size();++i) {
	    		Debug.log("# cache : " + miaOfflineCacheMap.getCache().get(i).getId());
	    	}
		}
    	
    	if (miaOfflineMetadataMap != null) {
    		for (int i=0;i<miaOfflineMetadataMap.size();++i) {
	    		Debug.log("# metadata : " + miaOfflineMetadataMap.getMetadata().get(i).getId() + ", " + miaOfflineMetadataMap.getMetadata().get(i).getTimestamp());
	    	}
    	}
    	
    	//serialize metadata and save it to metadata file
    	if (miaOfflineMetadataMap != null) {
    		// The whole map is serialized; entries added on demand with timestamp 0 are saved too.
    		String metadata = MIAOfflineMetadataMap.serialize(miaOfflineMetadataMap);
    		//if metadatafile exists
			if (storage.isFileExist(baseFolder, metadataFile)) {
				// The old file is deleted first and then written again, so the new metadata
				// replaces it.
				storage.deleteFile(baseFolder, metadataFile);
			}
			//create metadata file
			storage.createFile(baseFolder, metadataFile, metadata);
    	}
	}
}
