/*
 * Looks up application settings by key: first as a system property, then in the resource/app
 * bundle, then falling back to a default; BRes reuses the same lookup.
 */
package it.smart.util;

import java.util.ResourceBundle;

/**
 * Impostazioni dell'applicazione (resource/app.properties); una proprieta' di sistema con lo
 * stesso nome (java -Dkey=value) prevale sul file.
 */
public class ARes {
	public final static String resName = "resource/app";

	public static ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle(resName);
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String _default) {
		return getString(resName, key, _default);
	}

	static String getString(String bundle, String key, String _default) {
		String text = System.getProperty(key);
		if (text != null)
			return text;
		try {
			return ResourceBundle.getBundle(bundle).getString(key);
		} catch (Exception e) {
			return _default;
		}
	}

	public static boolean getBoolean(String key) {
		// Only "true", in any case, gives true; a missing key gives false.
		return Boolean.valueOf(getString(key)).booleanValue();
	}

	public static int getInt(String key, int _default) {
		try {
			// Surrounding spaces are ignored, e.g. " 2500 " gives 2500; a missing or non-numeric
			// value gives the default.
			return Integer.parseInt(getString(key).trim());
		} catch (Exception e) {
			return _default;
		}
	}
}
