/*
 * Sets up Velocity to load templates from the class path and builds template contexts from two
 * resource bundles plus a date tool. It draws Code 128 barcodes as GIF files. A lazily created
 * static ".temp" directory is shared by getTempDir, init and getBarCodeImage; clear deletes it and
 * can recreate it.
 */
package it.smart.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import jbarcodebean.Code128;
import jbarcodebean.JBarcodeBean;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.tools.generic.DateTool;

public class VelocityHelper {
	private static File tempDir = null;

	public static File getTempDir() throws Exception {
		if (tempDir == null) {
			tempDir = new File(".temp");
			// Files registered for deletion later are removed first at exit, so the barcode files
			// go before this directory.
			tempDir.deleteOnExit();
			tempDir.mkdir();
		}
		return tempDir;
	}

	public static void init() throws Exception {
		Velocity.setProperty("file.resource.loader.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		Velocity.init();
		getTempDir();
	}

	public static void clear(boolean recreateTempDir) throws Exception {
		if (tempDir != null) {
			FileUtil.delDir(tempDir);
			tempDir = null;
			if (recreateTempDir)
				getTempDir();
		}
	}

	public static VelocityContext getVelocityContext() {
		VelocityContext context = new VelocityContext();
		// Templates can call split and getBarCodeImage through this instance. BRes keys are put
		// after ARes keys, so they overwrite ARes keys with the same name.
		context.put("velocityHelper", new VelocityHelper());

		Enumeration<String> en = ARes.getResourceBundle().getKeys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			context.put(key, ARes.getString(key));
		}
		en = BRes.getResourceBundle().getKeys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			context.put(key, BRes.getString(key));
		}
		context.put("date", new DateTool());

		return context;
	}

	public static String[] split(String text, int max) {
		if (StringUtils.isBlank(text))
			return new String[] {};
		int len = text.length();
		// The array has ceil(len/max) slots. With len 10 and max 4 it gets 3 slots: "0-4", "4-8",
		// then the tail "8-10". A max of 0 throws ArithmeticException.
		String[] split = new String[len / max + (len % max == 0 ? 0 : 1)];
		int index = 0;
		int i = 0;
		for (; index + max < len; index += max)
			split[i++] = text.substring(index, index + max);
		split[i] = text.substring(index);
		return split;
	}

	public static JmImageInfo getBarCodeImage(String field, int height,
			int narrowestBarWidth) {
		JmImageInfo imageInfo = new JmImageInfo();
		try {
			JBarcodeBean bb = new JBarcodeBean();
			bb.setCodeType(new Code128());
			bb.setNarrowestBarWidth(narrowestBarWidth);
			bb.setShowText(true);
			bb.setCode(field);
			bb.setBarcodeHeight(height);
			File imgFile = File.createTempFile("barcode_", ".gif",
					getTempDir());
			OutputStream out = new FileOutputStream(imgFile);
			try {
				bb.gifEncode(out);
			} finally {
				out.close();
			}
			if (imgFile != null) {
				try {
					imgFile.deleteOnExit();
					imageInfo.setUrl(imgFile.getCanonicalFile().toURI()
							.toURL()
							+ "");
					imageInfo.setPath(imgFile.getCanonicalPath());
					// tempDir is relative, so this path is relative to the working directory, such
					// as ".temp/barcode_123.gif".
					imageInfo.setRelativePath(imgFile + "");
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageInfo;
	}
}
