/*
 * Computes the MD5 digest of a file, reading it in 8 KB chunks, and returns it as lowercase hex
 * text.
 */
package it.smart.swing.updater;

import it.smart.util.SmartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

	/**
	 * MD5 del file in 32 cifre esadecimali minuscole
	 */
	public static String MD5File(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of file, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;)
				md.update(buffer, 0, n);
		} finally {
			in.close();
		}
		return SmartUtil.bytesToHex(md.digest()).substring(2).toLowerCase();
	}
}
