package com.zentetix.framework.cache;

import android.content.Context;
import android.content.res.AssetManager;

import com.zentetix.framework.MainApplication;
import com.zentetix.framework.SettingsModel;
import com.zentetix.framework.Utils;
import com.zentetix.framework.storage.SimpleStorage;
import com.zentetix.framework.storage.Storage;
import com.zentetix.framework.storage.helpers.OrderType;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Provides a simple way to handle data caching
 */

public class MIAOfflineCache {
	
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
	
	////////////////////////
	// CONSTRUCTORS
	////////////////////////
	
	/**
	 * 
	 * @param id unique identifier for the cache
	 */
	
	public MIAOfflineCache(Context context, String id) {
		
		//set class variables
		this.context = context;
		// Storage and baseFolder are chosen by the same test, so the folder form always matches
		// the storage in use. The external form ends with "/", and the internal form has no
		// separator.
		this.id = id;
		
		//check internal storage
		if (Utils.isVersionUnsafeForExternalStorage() || (!SimpleStorage.isExternalStorageWritable())) {
        	this.storage = SimpleStorage.getInternalStorage(this.context);
        }
        //else, try with external storage
        else {
        	this.storage = SimpleStorage.getExternalStorage();	
        }

        //check folder suffix
        if (Utils.isVersionUnsafeForExternalStorage() || (!SimpleStorage.isExternalStorageWritable())) {
        	this.baseFolder = Utils.getApplicationName(this.context);
        }
        //else, try with external storage
        else {
        	this.baseFolder = Utils.getApplicationName(this.context) + "/";	
        }
		
		//if the folder associated with this cache does not exist, then create a new one
		storage.createDirectory(baseFolder + id);
	}
	
	////////////////////////
	// METHODS
	////////////////////////
	
	/**
	 * @return id of the cache
	 */
	
	public String getId() {
		return id;
	}
	
	/**
	 * @param contents data to cache
	 * @param id unique identifier for the chunk to cache
	 */
	
	public void setContent(byte[] contents, String id) {
		// Writing is handed to CacheAllocator along with this cache. Unlike updateContentOfFile,
		// this method does not write to storage itself.
		new CacheAllocator(contents, id).execute(this);
	}
	
	/**
	 * @param contents data to cache
	 * @param id unique identifier for the chunk to cache
	 */
	
	public void updateContentOfFile(byte[] contents, String id) {
		// if a file with this id already exists
		if (storage.isFileExist(baseFolder + this.id, id)) {
			// The old file is deleted first, so createFile always starts from an absent file and
			// the new bytes replace the old ones.
			storage.deleteFile(baseFolder + this.id, id);
		}
		//save the data to disk
		storage.createFile(baseFolder + this.id, id, contents);
	}
	
	/**
	 * @param id unique identifier for the chunk to retrieve
	 * @param cacheable callback function to execute on content retrieving
	 * @return byte array containing cached data
	 */
	
	public byte[] getContent(String id, Cacheable... cacheable) {

		byte[] result = null;
		
		// The callback path is taken only for exactly one non-null callback. It then returns null,
		// and the data goes to the callback instead. Zero callbacks, a null callback or two or
		// more callbacks all use the direct read below.
		if (cacheable != null && cacheable.length == 1 && cacheable[0] != null) {
            new CacheRetriever(id, cacheable[0]).execute(this);
        }
		else {
        	Debug.log("# have i a folder named " + baseFolder + this.id + " with a file named " + id + " ?");
    		//search for a file named as id
    		if (storage.isFileExist(baseFolder + this.id, id)) {
    			Debug.log("# i already have that cached data! 1");
    			result = storage.readFile(baseFolder + this.id,id);
    			Debug.log("# returned " + (result != null ? result.length : 0) + " bytes from cache. 2");
    		}
    		//else, try with the initial asset cache
    		else {
    			Debug.log("# trying to retrieve data from assets.");
    			// The return value is ignored. The second lookup below decides whether copying
    			// from assets produced the file.
    			warmUpFromAssets(this.id);
    		}
    		//search again for a file named as id
    		if (result == null && storage.isFileExist(baseFolder + this.id, id)) {
    			Debug.log("# i already have that cached data! 2");
    			result = storage.readFile(baseFolder + this.id,id);
    			Debug.log("# returned " + (result != null ? result.length : 0) + " bytes from cache. 2");
    		}
    		Debug.log("# size of cached data is : " + (result != null ? result.length : 0));               	
        }
		
		// This is null when the callback path was taken, or when the file is absent even after the
		// asset warm-up.
		return result;
	}

    public String getPath(String id) {
        String result;

        //search for a file named as id
        if (storage.isFileExist(baseFolder + this.id, id)) {
            result = storage.getFile(baseFolder + this.id, id).getAbsolutePath();
        }
        //else, there is no path
        else {
            result = null;
        }

        return result;
    }
	
	/**
	 * Downloads data into a temporary folder and moves it into the cache folder
	 */
	
	public void warmUpContents(String temp, String folder, SettingsModel.OfflineCache offlineCache, Cacheable... cacheable) {

        //download resource
        MIACacheError error = FileUtils.downloadFileAndUnzip(
            storage, 
            baseFolder + temp,
            offlineCache.getUrl()
        );

        // flushContents empties baseFolder + this.id, not baseFolder + folder. The two are the
        // same when folder is this cache's own id, as it is when the service calls this method.
        if (error.getCodeValue() == MIACacheError.Code.OK) {

            flushContents();
            //take the new files, and put them in the baseFolder + folder directory
            List<File> directoryContent = storage.getFiles(baseFolder + temp, OrderType.NAME);
            // Every file from the temporary folder is moved into the target folder. The temporary
            // folder is removed afterwards.
            for (File file : directoryContent) {
                storage.move(file,baseFolder + folder, file.getName());
            }
            //clean the temporary directory
            storage.deleteDirectory(baseFolder + temp);

            if (cacheable != null && cacheable.length == 1 && cacheable[0] != null) {
                cacheable[0].onWarmed(Cacheable.Result.CORRECTLY_EXTERNALLY);
            }
        }
        else {
            //make sure the directory exists, keeping any previously cached data
            storage.createDirectory(baseFolder + folder);

            if (cacheable != null && cacheable.length == 1 && cacheable[0] != null) {
                cacheable[0].onWarmed(Cacheable.Result.ERROR);
            }
        }
	}
	
	/**
	 * Warms up a cache with pre-cached resources found in assets
	 * @param idCache the id of the cache
	 * @param cacheable callback notified when the cache is warmed
	 */
	
	private boolean warmUpFromAssets(String idCache, Cacheable... cacheable) {

    	Debug.log("# warming up from assets.");
    	
    	AssetManager am = context.getAssets();
        String assets[] = null;
        try {
            // This lists the asset root. If listing fails, it counts as no assets, and the method
            // returns false.
            assets = am.list("");
        }
        catch (Exception e) {
            e.printStackTrace();
            assets = new String[] {};
        }
        
        Debug.log("# i have " + assets.length + " caches");
        
        for (String cache : assets) {
        	
        	Debug.log("# checking for cache : " + cache + "; it is equal to " + idCache + " ?");
        	
        	try {
        		//hacking to force string equality with ignore case
                //and skipping all asset directories but one that
                //represents the user directory
	        	if (cache.equalsIgnoreCase(idCache) && cache.startsWith(MainApplication.getResourceDescriptor().getUser_id())) {
	        		StringTokenizer tokens = new StringTokenizer(cache,".");
	        		// Only names with exactly two dot-separated parts are accepted. For example,
	        		// "u1.news" passes and "u1.news.v2" is skipped.
	        		if (tokens.countTokens()==2) {
			        	String serviceManagerID = tokens.nextToken();
			        	String channelID = tokens.nextToken();
			        	Debug.log("# found a channel locally: {" + serviceManagerID + ", " + channelID + "}");
		        	}
	            	else {
	            		//skip this case
	            		continue;
	            	}	        		
	        	}
	        	else {
	        		continue;
	        	}
        	}
        	catch (Exception exception) {
        		exception.printStackTrace();
        		continue;
        	}
        	
        	try {
                // The method returns after the first matching asset, whether the copy succeeded or
                // not. Only an exception moves the loop on to the next asset.
                boolean result = FileUtils.copyAssetTo(context, cache, storage, baseFolder);

                if (result && cacheable != null && cacheable.length == 1 && cacheable[0] != null) {
                    cacheable[0].onWarmed(Cacheable.Result.CORRECTLY_INTERNALLY);
                }

                return result;
            }
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        // Reached when no asset matched or every matching copy threw.
        return false;
	}
	
	/**
	 * Delete all the contents in the cache
	 */
	
	public void flushContents() {
		//clean cache directory
		storage.createDirectory(baseFolder + id,true);
	}
}
