package com.zentetix.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.zentetix.framework.cache.MIACacheError;
import com.zentetix.framework.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * This class contains the file utils of the engine
 *
 */
public class FileUtils {


    /**
     * Remove, in a recursive way, all the directories and files in the provided path
     *
     * @param path the directory that you want to empty
     */
    public static void flushDirectory(String path) {
        if(path==null) {
            return;
        }
		flushDirectory(new File(path));
	}


    /**
     * Remove, in a recursive way, all the directories and files in the provided file
     *
     * @param file the directory that you want to empty
     */
    public static void flushDirectory(File file) {
        File[] files = file != null && file.exists() ? file.listFiles() : null;
        if (files != null) {
            for(File actual_file : files) {
                if( actual_file.isDirectory() ) {
                    flushDirectory(actual_file);
                }
                actual_file.delete();
            }
        }
    }


    /**
     * Create a directory given a path
     *
     * @param path the directory that you want to create
     * @return if the directory was created
     */
    public static boolean createDirectory(String path) {
        if(path==null) {
            return false;
        }
        return createDirectory(new File(path));
    }


    /**
     * Create a directory given a file
     *
     * @param file the directory that you want to create
     * @return if the directory was created
     */
    public static boolean createDirectory(File file) {
        if(file==null) {
            return false;
        }
        return file.mkdir();
    }


    /**
     * Create a directory with all the parent directories that need to be created
     *
     * @param path the directory that you want to create
     * @return if the directory was created
     */
    public static boolean createDirectoryWithParentFolders(String path) {
        if(path==null) {
            return false;
        }
        return createDirectoryWithParentFolders(new File(path));
    }


    /**
     * Create a directory with all the parent directories that need to be created
     *
     * @param file the directory that you want to create
     * @return if the directory was created
     */
    public static boolean createDirectoryWithParentFolders(File file) {
        if(file==null) {
            return false;
        }
        return file.mkdirs();
    }


    /**
     * Create an empty file using a path, a name and a extension
     *
     * @param path name of the path to use
     * @param name name of the file to use
     * @param extension extension of the file to use
     * @return if the file was created
     */
    public static boolean createEmptyFile(String path, String name, String extension) {
        if( path==null || name==null || extension==null ) {
            return false;
        }
        return createEmptyFile(path, name+extension);
    }


    /**
     * Create an empty file using a path and a name
     *
     * @param path name of the path to use
     * @param name name of the file to use
     * @return if the file was created
     */
    public static boolean createEmptyFile(String path, String name) {
        if( path == null || name == null )  {
            return false;
        }
        return createEmptyFile(path+name);
    }


    /**
     * Create an empty file using a path and a name
     *
     * @param path path to the file you want to create
     * @return if the file was created
     */
    public static boolean createEmptyFile(String path) {
        if( path == null ) return false;
        return createEmptyFile(new File(path));
    }


    /**
     * Create an empty file using a file
     *
     * @param file the file to create
     * @return if the file was created
     */
    public static boolean createEmptyFile(File file) {
        boolean success = false;
        try {
            if( file != null ) {
                success = file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Check if a given path and name of a file exists
     *
     * @param path the path of the file to check
     * @param name the name of the file to check
     * @param extension the extension of the file to check
     * @return if the file exists
     */
	public static boolean fileExists(String path, String name, String extension) {
		if (path==null || name==null || extension==null) {
			return false;
		}
        return fileExists(path, name+extension);
	}


    /**
     * Check if a given path and name of a file exists
     *
     * @param path the path of the file to check
     * @param name the name of the file to check
     * @return if the file exists
     */
	public static boolean fileExists(String path, String name) {
		if (path==null || name==null) {
			return false;
		}
        return fileExists(path+name);
	}


    /**
     * Check if a given file full path file exists
     *
     * @param path the file to check
     * @return if the file exists
     */
	public static boolean fileExists(String path) {
		if (path==null) {
			return false;
		}
        return fileExists(new File(path));
	}


    /**
     * Check if the file exists
     *
     * @param file the file to check
     * @return if the file exists
     */
	public static boolean fileExists(File file) {
        boolean success = false;
        try {
            if( file != null ) {
                success = file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
	}


    /**
     * Check if a given path and name of a file is a directory
     *
     * @param path the path of the file to check
     * @param name the name of the file to check
     * @param extension the extension of the file to check
     * @return if the file is a directory
     */
    public static boolean isFileDirectory(String path, String name, String extension) {
        if( path == null  || name == null ||  extension == null ) {
            return false;
        }
        return isFileDirectory(path, name+extension);
    }


    /**
     * Check if a given path and name of a file is a directory
     *
     * @param path the path of the file to check
     * @param name the name of the file to check
     * @return if the file is a directory
     */
    public static boolean isFileDirectory(String path, String name) {
        if( path == null || name == null ) {
            return false;
        }
        return isFileDirectory(path+name);
    }


    /**
     * Check if a given file full path file is a directory
     *
     * @param path the file to check
     * @return if the file is a directory
     */
    public static boolean isFileDirectory(String path) {
        if( path == null ) {
            return false;
        }
        return isFileDirectory( new File(path) );
    }


    /**
     * Check if the file is a directory
     *
     * @param file the file to check
     * @return if the file is a directory
     */
    public static boolean isFileDirectory(File file) {
        boolean success = false;
        try {
            if( file != null ) {
                success = file.isDirectory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * From a specific folder in the assets copy all the files in that folder to the main folder
     *
     * @param context the context where you need to scan the assets folder
     * @param folderName the folder to search for the files in the asset
     * @param storage the storage where you want to paste the files
     * @param toFolder the path of the required folder
     * @return  if the files was copied correctly or not
     */
    public static boolean copyAssetTo(
            Context context,
            String folderName,
            Storage storage,
            String toFolder) {
        boolean success = true;

        try {
            storage.createDirectory(toFolder + folderName, true);

            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(folderName);
            for (String filename: files) {
                InputStream in = null;
                try {
                    in = assetManager.open(folderName + File.separator + filename);
                    byte[] buffer = IOUtils.toByteArray(in);

                    if (storage.isFileExist(toFolder + folderName, filename)) {
                        storage.deleteFile(toFolder + folderName, filename);
                    }
                    storage.createFile(toFolder + folderName, filename, buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }


    /**
     * Download a file from an url and the result is unzipped to a specific folder
     *
     * @param storage the storage to create the files
     * @param localPath the path relative to the storage to create the files to
     * @param url the url to get the zip file
     * @return MIACacheError if the file was downloaded correctly or not
     */
    public static MIACacheError downloadFileAndUnzip(
            Storage storage,
            String localPath,
            String url) {
        MIACacheError error = new MIACacheError(MIACacheError.Code.NULL);
        try {
            // download the zip file
            URL wwwUrl = new URL(url);
            HttpURLConnection ucon = (HttpURLConnection) wwwUrl.openConnection();
            int currentFileLenght;
            byte[] buffer;
            try {
                currentFileLenght = ucon.getContentLength();
                error = new MIACacheError(ucon.getResponseCode());

                InputStream is = ucon.getInputStream();
                DataInputStream dis = new DataInputStream(is);
                try {
                    if (currentFileLenght < 0) {
                        buffer = IOUtils.toByteArray(dis);
                        currentFileLenght = buffer.length;
                    } else {
                        buffer = new byte[currentFileLenght];
                        dis.readFully(buffer);
                    }
                } finally {
                    dis.close();
                }
            } finally {
                ucon.disconnect();
            }

            Debug.log("# url connection readed " + currentFileLenght + " bytes, and code response is " + error.toString());

            // if file was downloaded correctly
            if (currentFileLenght > 0 && error.getCodeValue() == MIACacheError.Code.OK) {

                try {
                    Debug.log("# unzipping file...");

                    // crearte required folder
                    storage.createDirectory(localPath, true);

                    ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
                    ZipInputStream zis = new ZipInputStream(bis);
                    ZipEntry ze;
                    byte[] buf = new byte[1024];

                    while ((ze = zis.getNextEntry()) != null) {
                        try {
                            if (!isEntryInsideFolder(ze.getName())) {
                                Debug.log("# skipped entry outside of " + localPath + ": " + ze.getName());
                                continue;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int n;
                            while ((n = zis.read(buf)) != -1) {
                                baos.write(buf, 0, n);
                            }
                            storage.createFile(localPath, ze.getName(), baos.toByteArray());
                            Debug.log("# extracted " + ze.getName() + " to " + localPath + "/" + ze.getName());
                            baos.close();
                        } catch (Exception e) {
                            error = new MIACacheError(MIACacheError.Code.INTERNAL_ERROR);
                            e.printStackTrace();
                        }
                    }
                    zis.close();
                } catch (Exception e) {
                    error = new MIACacheError(MIACacheError.Code.INTERNAL_ERROR);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }


    /**
     * Check that a zip entry name does not step out of the folder it is extracted to
     *
     * @param entryName the name of the zip entry
     * @return if the entry stays inside the extraction folder
     */
    private static boolean isEntryInsideFolder(String entryName) {
        if (entryName == null) {
            return false;
        }
        for (String segment : entryName.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

}
