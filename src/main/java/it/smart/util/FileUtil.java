package it.smart.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Legge tutto il testo del file
	 */
	public static String readFully(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			// DataInputStream.readFully keeps reading until the array is full or throws
			// EOFException, so the text is never a partial read.
			byte[] data = new byte[(int) in.getChannel().size()];
			new DataInputStream(in).readFully(data);
			// Decodes with the platform default charset, the same one writeEntireFile encodes
			// with.
			return new String(data);
		} finally {
			in.close();
		}
	}

	/**
	 * Scrive il testo cosi' com'e': \n e \r arrivano entrambi nel file.
	 */
	public static void writeEntireFile(String path, String text) throws Exception {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes());
		} finally {
			out.close();
		}
	}

	/**
	 * Cancella la cartella e tutto il suo contenuto
	 */
	public static void delDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an I/O error; then only dir itself is deleted.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory())
				delDir(files[i]);
			else
				files[i].delete();
		}
		// Comes last because File.delete refuses a directory that still has entries.
		dir.delete();
	}
}
