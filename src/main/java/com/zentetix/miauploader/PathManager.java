/*
 * Resolves one per-app base directory and hands out paths under its "tmp" subfolder. getInstance
 * builds the single PathManager from the first Context it receives and ignores later ones. The
 * constructor uses external storage when it is mounted, otherwise the app's internal files
 * directory.
 */
package com.zentetix.miauploader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathManager {
    public static PathManager instance = null;
    public Context ctx = null;
    private String basedir = "";

    private PathManager(Context context) {
        ctx = context;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Storage directory
            File data = Environment.getExternalStorageDirectory();
            basedir = data.getAbsolutePath() + "/Android/data/" + ctx.getPackageName();
        } else {
            basedir = ctx.getFilesDir().getAbsolutePath();
        }
    }

    public String getTempDir() {
        String folderPath = basedir + "/tmp/";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // The folder is created on demand, so callers never have to create it first.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public String getTempFile(String fileName) {
        String dirPath = getTempDir();
        File folder = new File(dirPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // File drops the trailing slash from getTempDir's path, so "report" yields
        // "<basedir>/tmp/report.dat".
        return folder.getAbsolutePath() + "/" + fileName + ".dat";
    }

    public static PathManager getInstance(Context context) {
        if (instance == null) {
            instance = new PathManager(context);
        }
        return instance;
    }
}
