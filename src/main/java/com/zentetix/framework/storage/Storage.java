package com.zentetix.framework.storage;

import com.zentetix.framework.storage.helpers.OrderType;
import com.zentetix.framework.utils.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Directories and files relative to one root folder. Names of directories are relative to the
 * root, names of files relative to their directory.
 */
public class Storage {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File root;

    Storage(File root) {
        this.root = root;
    }

    /**
     * @return the root folder of this storage
     */
    public String getAbsolutePath() {
        return root.getAbsolutePath();
    }

    /**
     * Creates the directory when it does not exist
     */
    public boolean createDirectory(String name) {
        File dir = new File(root, name);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * @param override when true an existing directory is deleted with its contents and created empty
     */
    public boolean createDirectory(String name, boolean override) {
        if (override) {
            deleteDirectory(name);
        }
        return createDirectory(name);
    }

    public boolean deleteDirectory(String name) {
        return delete(new File(root, name));
    }

    public boolean createFile(String directoryName, String fileName, String content) {
        return createFile(directoryName, fileName, content.getBytes(UTF8));
    }

    public boolean createFile(String directoryName, String fileName, byte[] content) {
        File file = getFile(directoryName, fileName);
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(content);
            return true;
        } catch (Exception e) {
            Debug.log("# cannot write " + file + ": " + e);
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public boolean deleteFile(String directoryName, String fileName) {
        return getFile(directoryName, fileName).delete();
    }

    public boolean isFileExist(String directoryName, String fileName) {
        return getFile(directoryName, fileName).isFile();
    }

    /**
     * @return the contents of the file, null when it cannot be read
     */
    public byte[] readFile(String directoryName, String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(getFile(directoryName, fileName));
            return IOUtils.toByteArray(in);
        } catch (Exception e) {
            Debug.log("# cannot read " + fileName + " in " + directoryName + ": " + e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public String readTextFile(String directoryName, String fileName) {
        byte[] content = readFile(directoryName, fileName);
        return content != null ? new String(content, UTF8) : null;
    }

    public File getFile(String directoryName, String fileName) {
        return new File(new File(root, directoryName), fileName);
    }

    /**
     * @return the files (not the directories) of a directory, in the given order
     */
    public List<File> getFiles(String directoryName, OrderType orderType) {
        List<File> files = new ArrayList<File>();
        File[] listed = new File(root, directoryName).listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, orderType.getComparator());
        return files;
    }

    /**
     * Moves a file into a directory of this storage under a new name, replacing any file there
     */
    public boolean move(File file, String directoryName, String newFileName) {
        File target = getFile(directoryName, newFileName);
        target.getParentFile().mkdirs();
        if (target.exists()) {
            target.delete();
        }
        return file.renameTo(target);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
