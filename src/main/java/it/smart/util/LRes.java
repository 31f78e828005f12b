/*
 * Looks up strings in the "resource/lang" bundle and turns some of them into fonts and colors,
 * which are cached per key in static maps. It also builds a list of locales once and keeps it in a
 * static field. Both list builders share that field, so whichever runs first decides the list's
 * content.
 */
package it.smart.util;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Resources loader and manager for multi language for a package and/or module
 */
public class LRes {
	public final static String resName = "resource/lang";
	static Vector localeList;

	public static void reload() {
	}

	public static String getString(String key) {
		// A missing key returns "." plus the key, so "Title" becomes ".Title".
		return getString(key, "." + key);
	}

	public static String getString(String key, String _default) {
		String text = _default;
		try {
			text = ResourceBundle.getBundle(resName).getString(key);
			// blank entries fall back to the English bundle
			if (text != null && text.trim().length() == 0) {
				Locale loc = Locale.getDefault();
				// The default locale is switched while loading so the bundle fallback does not
				// pick the system locale, and restored even when the lookup fails; this is not
				// thread-safe.
				Locale.setDefault(Locale.ENGLISH);
				try {
					text = ResourceBundle.getBundle(resName, Locale.ENGLISH)
							.getString(key);
				} finally {
					Locale.setDefault(loc);
				}
			}
		} catch (Exception e) {
		}
		return text;
	}

	private static Map fontMap = new HashMap();

	/**
	 * The value must read "name,style,size": "Arial,1,12" gives an Arial font with style 1 and
	 * size 12. A missing key yields ".key", which has no commas, so reading v[1] throws.
	 */
	public static Font getFont(String name) {
		Font font = (Font) fontMap.get(name);
		if (font == null) {
			String nm = LRes.getString(name);
			String[] v = StringUtils.split(nm, ",");
			String fontName = v[0];
			int style = Integer.parseInt(v[1].trim());
			int size = Integer.parseInt(v[2].trim());
			font = new Font(fontName, style, size);
			fontMap.put(name, font);
		}
		return font;
	}

	private static Map colorMap = new HashMap();

	public static Color getColor(String name) {
		Color color = (Color) colorMap.get(name);
		if (color == null) {
			String nm = LRes.getString(name);
			if (nm.startsWith("#"))
				nm = nm.substring(1);
			nm = nm.toLowerCase();
			// "#ff8000" becomes "ff8000", which parses to 0xFF8000. Longer strings are rejected,
			// so alpha bits never get in. Shorter ones parse as small numbers: "ff" gives pure
			// blue.
			if (nm.length() > 6) {
				throw new NumberFormatException(
						"nm is not a 24 bit representation of the color, string too long");
			}
			color = new Color(Integer.parseInt(nm, 16));
			colorMap.put(name, color);
		}
		return color;
	}

	public static Vector getLocaleList() {
		// English is always first. After the first call the cached list is returned, so later
		// class path changes are not seen.
		if (localeList == null) {
			localeList = new Vector();
			localeList.add(Locale.ENGLISH);
			// "." is put first, so the working directory is searched before the class path
			// entries.
			String path = "." + File.pathSeparator
					+ System.getProperty("java.class.path");
			String[] pathList = StringUtils.split(path, File.pathSeparator);
			String pathLang = null;
			// Only the first entry that holds resource/lang.properties is used, because of the
			// break.
			for (int i = 0; i < pathList.length; i++) {
				File file = new File(pathList[i] + "/resource/lang.properties");
				if (file.exists()) {
					pathLang = pathList[i] + "/resource";
					break;
				}
			}
			if (pathLang != null) {
				File dir = new File(pathLang);
				String[] langA = dir.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.startsWith("lang_")
								&& name.endsWith(".properties"))
							return true;
						return false;
					}

				});
				for (int i = 0; i < langA.length; i++) {
					String l = langA[i];
					// "lang_it.properties" yields "it"; a name like "lang_pt_BR.properties" yields
					// language "pt" and country "BR".
					l = l.substring(l.indexOf("_") + 1, l.indexOf("."));
					Locale locale = Locale.forLanguageTag(l.replace('_', '-'));
					localeList.add(locale);
				}
			}
		}
		return localeList;
	}

	/**
	 * Probes every locale the JVM offers by switching the default locale and reading "Lang". Where
	 * the value differs from the English one, the locale is kept, with only the first locale for
	 * each ISO 639-2 language. If the bundle has no "Lang" key, every lookup returns ".Lang" and
	 * only English is listed.
	 */
	public static Vector _getLocaleList() {
		if (localeList == null) {
			Locale oldLocale = Locale.getDefault();
			localeList = new Vector();
			String key = "Lang";
			// English is set first so that langDefault holds the English value that each probe is
			// compared against.
			Locale.setDefault(Locale.ENGLISH);
			localeList.add(Locale.ENGLISH);

			String langDefault = getString(key);
			Locale[] locAvail = Locale.getAvailableLocales();
			List listYet = new ArrayList();
			for (int i = 0; i < locAvail.length; i++) {
				final Locale locale = locAvail[i];
				Locale.setDefault(locale);
				String lang = getString(key);
				if (!lang.equals(langDefault)) {
					// Esiste il locale
					String iso = locale.getISO3Language();
					if (!listYet.contains(iso)) {
						listYet.add(iso);
						localeList.add(locale);
					}
				}
			}

			Locale.setDefault(oldLocale);
		}
		return localeList;
	}

	public static void main(String[] args) throws Exception {
		try {
			// Failures here are only printed, and the locale scan runs anyway.
			ClassPathHacker.addClasspath();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		MTime.resetmTime();
		MTime.mTime("start locale list");
		Vector v = getLocaleList();
		MTime.mTime("end locale list");
		System.out.println(v);
	}
}
