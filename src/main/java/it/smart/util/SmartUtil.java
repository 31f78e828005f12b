package it.smart.util;

public class SmartUtil {

	/**
	 * "0x" seguito da due cifre esadecimali maiuscole per ogni byte, e.g. "AB" gives "0x4142".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer("0x");
		for (int i = 0; i < bytes.length; i++) {
			// The 0xff mask makes negative bytes 0..255, so -1 gives FF, not FFFFFFFF; 16 gives
			// 10.
			String h = Integer.toHexString(bytes[i] & 0xff).toUpperCase();
			if (h.length() < 2)
				sb.append('0');
			sb.append(h);
		}
		return sb.toString();
	}
}
