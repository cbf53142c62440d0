package com.zentetix.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.zentetix.framework.utils.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Typefaces by name. A font is looked up in the fonts folder (PathManager.getFontsDir(), filled by
 * the fonts zip and by checkLocalFont) and then in the bundled assets/fonts; the name may come
 * with or without its .ttf/.otf extension. An unknown or empty name gives Typeface.DEFAULT.
 */
public class FontManager {

    private static final String ASSETS_FONTS = "fonts";

    private static final String[] EXTENSIONS = {"", ".ttf", ".otf"};

    private static FontManager instance;

    private final Context context;

    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private FontManager(Context context) {
        this.context = context;
    }

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Copies the bundled fonts (assets/fonts, among them the icon font webFont.ttf) into the fonts
     * folder when it does not have them yet, so that pages can name them as local files.
     */
    public synchronized void checkLocalFont() {
        File fontsDir = new File(PathManager.getInstance(context).getFontsDir());
        fontsDir.mkdirs();
        AssetManager assets = context.getAssets();
        for (String name : getBundledFonts()) {
            File local = new File(fontsDir, name);
            if (local.exists()) {
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assets.open(ASSETS_FONTS + "/" + name);
                out = new FileOutputStream(local);
                IOUtils.copy(in, out);
            } catch (Exception e) {
                e.printStackTrace();
                local.delete();
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * @param fileName font file name, with or without extension (e.g. "webFont.ttf", "MuseoSans-500")
     */
    public synchronized Typeface getFont(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(fileName);
        if (typeface == null) {
            typeface = load(fileName);
            if (typeface == null) {
                Debug.log("# FontManager : no font " + fileName + ", using the default one");
                return Typeface.DEFAULT;
            }
            typefaces.put(fileName, typeface);
        }
        return typeface;
    }

    /**
     * @param name font name without extension (e.g. "HelveticaNeue-Bold")
     */
    public Typeface getFontByName(String name) {
        return getFont(name);
    }

    private Typeface load(String name) {
        File fontsDir = new File(PathManager.getInstance(context).getFontsDir());
        List<String> bundled = getBundledFonts();
        for (String extension : EXTENSIONS) {
            try {
                File local = new File(fontsDir, name + extension);
                if (local.isFile()) {
                    return Typeface.createFromFile(local);
                }
                if (bundled.contains(name + extension)) {
                    return Typeface.createFromAsset(context.getAssets(), ASSETS_FONTS + "/" + name + extension);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private List<String> getBundledFonts() {
        try {
            return Arrays.asList(context.getAssets().list(ASSETS_FONTS));
        } catch (Exception e) {
            e.printStackTrace();
            return Arrays.asList(new String[0]);
        }
    }
}
