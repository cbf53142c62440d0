package com.zentetix.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.Locale;

/**
 * This class handles methods related to Internationalization of the Applications
 *
 */
public class LocaleUtils {

    private static LocaleUtils instance = null;


    public static void setInstance(LocaleUtils instance) {
        LocaleUtils.instance = instance;
    }


    public static LocaleUtils getInstance() {
        if (instance == null) {
            setInstance(new LocaleUtils());
        }
        return instance;
    }


    /**
     * Print all the locales available in the assets
     *
     * @param context the context where it can be found the assets folder
     */
	public void printAllLocales(Context context) {
		AssetManager mgr = context.getAssets();
		String[] localeStrings = mgr.getLocales();
		
		for (int i=0; i < localeStrings.length; i++) {
			printLocale(createLocale(localeStrings[i]));
		}
	}


    /**
     * Print all the information of a given locale
     *
     * @param locale the locale to use
     */
	public void printLocale(Locale locale) {
		if (locale == null) {
			Debug.log("locale was null.");
		} else {
			String msg = "# Language         : " + locale.getLanguage() + "\n" +
					"  Country          : " + locale.getCountry() + "\n" +
					"  Variant          : " + locale.getVariant() + "\n" +
					"  Display Name     : " + locale.getDisplayName() + "\n" +
					"  Display Language : " + locale.getDisplayLanguage() + "\n" +
					"  Display Country  : " + locale.getDisplayCountry() + "\n" +
					"  Display Variant  : " + locale.getDisplayVariant() + "\n" +
					"  ISO3 Language    : " + locale.getISO3Language() + "\n" +
					"  ISO3 Country     : " + locale.getISO3Country() + "\n";		
			Debug.log(msg);
		}
	}


    /**
     * Set a new locale
     *
     * @param locale the locale to set
     */
	public void setLocale(Locale locale) {
		Locale.setDefault(locale);
		printLocale(Locale.getDefault());
	}


    /**
     * Get the current locale
     *
     * @param context the context where the locale is set
     * @return the current information of the Locale
     */
	public Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}


    /**
     * Create a {@link Locale} using a string with its language,
     * or the default one if the string is null or empty
     *
     * @param languageString the language of the locale
     * @return the {@link Locale} using the string
     */
	public Locale createLocale(String languageString) {
		if(languageString == null || languageString.length() == 0) {
			return Locale.getDefault();
		}
		String[] parts = languageString.split("[-_]", 3);
		if (parts.length > 1) {
			return new Locale(parts[0], parts[1], parts.length > 2 ? parts[2] : "");
		}
		return new Locale(languageString);
	}

}
