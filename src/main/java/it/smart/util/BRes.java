/*
 * Looks up barcode settings in the resource/barcode bundle, with the same system-property override
 * as ARes and null for a missing key.
 */
package it.smart.util;

import java.util.ResourceBundle;

/**
 * Impostazioni dei codici a barre (resource/barcode.properties)
 */
public class BRes {
	public final static String resName = "resource/barcode";

	public static ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle(resName);
	}

	public static String getString(String key) {
		return ARes.getString(resName, key, null);
	}
}
