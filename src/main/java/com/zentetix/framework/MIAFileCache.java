package com.zentetix.framework;

import android.content.Context;

import com.zentetix.framework.storage.SimpleStorage;
import com.zentetix.framework.storage.Storage;
import com.zentetix.framework.storage.helpers.OrderType;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistent named texts (favourites, notes, last search) grouped in areas. Each area is a folder
 * of the app's internal storage, each entry a file in it; entries are listed in name order.
 */
public class MIAFileCache {

    private static final String ROOT = "mia_file_cache";

    private static MIAFileCache instance;

    private final Storage storage;

    private MIAFileCache(Context context) {
        storage = SimpleStorage.getInternalStorage(context);
    }

    public static synchronized MIAFileCache getInstance(Context context) {
        if (instance == null) {
            instance = new MIAFileCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores content under name in area, replacing an entry of the same name
     */
    public synchronized void addCache(String content, String name, String area) {
        storage.createFile(dir(area), fileName(name), content);
    }

    public synchronized boolean exist(String name, String area) {
        return storage.isFileExist(dir(area), fileName(name));
    }

    /**
     * @return the content stored under name in area, null when there is none
     */
    public synchronized String getCache(String name, String area) {
        return exist(name, area) ? storage.readTextFile(dir(area), fileName(name)) : null;
    }

    /**
     * @return the contents of the entries of area, in the order removeCachePosition counts them
     */
    public synchronized ArrayList<String> getCacheEntries(String area) {
        ArrayList<String> entries = new ArrayList<String>();
        for (File file : storage.getFiles(dir(area), OrderType.NAME)) {
            entries.add(storage.readTextFile(dir(area), file.getName()));
        }
        return entries;
    }

    /**
     * Removes the entry named name from every area
     */
    public synchronized void removeCache(String name) {
        File[] areas = new File(storage.getAbsolutePath(), ROOT).listFiles();
        if (areas != null) {
            for (File area : areas) {
                storage.deleteFile(ROOT + File.separator + area.getName(), fileName(name));
            }
        }
    }

    public synchronized void removeCache(String name, String area) {
        storage.deleteFile(dir(area), fileName(name));
    }

    /**
     * Removes the index-th entry of getCacheEntries(area)
     */
    public synchronized void removeCachePosition(int index, String area) {
        List<File> files = storage.getFiles(dir(area), OrderType.NAME);
        if (index >= 0 && index < files.size()) {
            files.get(index).delete();
        }
    }

    private static String dir(String area) {
        return ROOT + File.separator + area;
    }

    private static String fileName(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }
}
