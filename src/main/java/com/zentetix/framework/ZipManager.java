package com.zentetix.framework;

import com.zentetix.framework.utils.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Downloads a zip (image pack, fonts) and unpacks it into a folder
 */
public class ZipManager {

    public ZipManager() {
    }

    /**
     * Blocking. Files of the zip replace those of the same name in targetDir; entries that would
     * land outside targetDir are skipped. Failures are logged, never thrown.
     *
     * @param url address of the zip
     * @param targetDir absolute path of the folder to unpack into (created when missing)
     */
    public void downloadAndUnpackZIP(String url, String targetDir) {
        HttpURLConnection connection = null;
        ZipInputStream zis = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Debug.log("# ZipManager : " + url + " answered " + code);
                return;
            }
            File target = new File(targetDir);
            target.mkdirs();
            zis = new ZipInputStream(connection.getInputStream());
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(zis, out);
                } finally {
                    out.close();
                }
            }
            Debug.log("# ZipManager : " + url + " unpacked into " + targetDir);
        } catch (Exception e) {
            Debug.log("# ZipManager : cannot unpack " + url + " into " + targetDir + ": " + e);
        } finally {
            IOUtils.closeQuietly(zis);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
