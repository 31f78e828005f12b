package it.smart.util;

import it.smart.hhr.configuration.HexTextField;

public class CharsUtil {

	/**
	 * Indexed directly by code 0..32, so entry order must match the control-code values.
	 */
	static final String[] val0021 = { "NUL", "SOH", "STX", "ETX", "EOT",
			"ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
			"DLE", "DC1", "DC2", "DC3", "DC4", "NACK", "SYN", "ETB", "CAN",
			"EM", "SUB", "ESC", "FS", "GS", "RS", "US", "SPACE" };
	/**
	 * Looked up by code modulo 127, so 127 maps to index 0 and 128 to index 1; order must stay
	 * aligned with those codes.
	 */
	static final String[] val7f9B = { "DEL", "80", "81", "82", "ENTER",
			"TAB", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10",
			"F11", "F12", "HOME", "END", "PG_UP", "PG_DOWN", "UP", "DOWN",
			"LEFT", "RIGHT", "ESC", "CTRL", "EURO"

	};

	public static final char STX = (char) 2;
	public static final char ETX = (char) 3;
	public static final char CR = 13;
	public static final char LF = 10;

	public static void main(String[] args) {
		byte[] ba = { 0x33, (byte) 0x45 };
		String hex = new String(ba);
		System.out.println("hex: " + hex);
		int intValue = Integer.parseInt(hex, 16);
		System.out.println("intValue: " + intValue);
		int mask = 0x06;
		int maskValue = intValue & mask;
		System.out.println("value mask: " + maskValue);
		maskValue >>= 1;
		System.out.println("value mask: " + maskValue);
	}

	/**
	 * Metodo che trasforma un intero in un codice Ascii
	 */
	public static String replaceHexTextString(int codeInt) {
		return HexTextField.getView(codeInt);
	}

	/**
	 * The loop stops at len, not offest plus len, so len acts as an end index; with offest 0 both
	 * readings agree.
	 */
	public static String replaceHexTextString(byte[] streamBuffer, int offest,
			int len) {

		StringBuffer stringBuffer = new StringBuffer();

		// Stampo le lettere dal buffer, controllo che siano visibili
		// altrimenti le visalizzo in formato esadecimale
		for (int i = offest; i < len; i++) {

			// Masking with 0xff turns a signed byte such as -1 into 255 before the lookup.
			int ch = streamBuffer[i] & 0xff;

			stringBuffer.append(replaceHexTextString(ch));
		}

		return stringBuffer.toString();
	}

	public static String replaceHexTextString(String sb) {

		// Byte count can differ from sb.length() for multibyte characters in the default charset,
		// so the bytes' own length is used.
		byte[] bytes = sb.getBytes();
		return replaceHexTextString(bytes, 0, bytes.length);
	}

	/**
	 * Method getPrintableString
	 */
	public static String getPrintableString(char ch) {

		StringBuffer stringBuffer = new StringBuffer(1);
		// Stampo le lettere dal buffer, controllo che siano visibili

		if (ch == -1) {

			stringBuffer.append("-1");

		} else if ((ch > 31 && ch < 127) || ch > 155) {

			stringBuffer.append(ch);

		} else if (ch >= 0 && ch <= 31 && ch < val0021.length) {

			stringBuffer.append('[');
			stringBuffer.append(val0021[ch]);
			stringBuffer.append(']');

		} else {

			// Codes 128..155 land at indexes 1..28; other values outside the table fall through to
			// the hex view.
			int index = ch % 127;

			if (index >= 0 && index < val7f9B.length) {

				stringBuffer.append('[');
				stringBuffer.append(val7f9B[ch % 127]);
				stringBuffer.append(']');
			} else {
				int chi = ch & 0xff;
				stringBuffer.append(replaceHexTextString(chi));
			}
		}

		return stringBuffer.toString();
	}

	public static String getPrintableString(byte[] streamBuffer, int offest,
			int len) {

		StringBuffer stringBuffer = new StringBuffer();

		// Stampo le lettere dal buffer, controllo che siano visibili
		// altrimenti le visalizzo in formato esadecimale
		for (int i = offest; i < len; i++) {

			// Unlike the char overload this keeps the byte signed, so bytes 128..255 arrive as
			// -128..-1; the modulo branch masks them back to 128..255.
			int ch = streamBuffer[i];
			try {
				if (ch == -1) {

					stringBuffer.append("-1");

				} else if ((ch > 31 && ch < 127) || ch > 155) {

					stringBuffer.append((char) ch);

				} else if (ch >= 0 && ch <= 31 && ch < val0021.length) {

					stringBuffer.append('[');
					stringBuffer.append(val0021[ch]);
					stringBuffer.append(']');

				} else {

					// Masked, bytes 128..155 land at indexes 1..28; other values outside the table
					// fall through to the hex view.
					int index = (ch & 0xff) % 127;

					if (index >= 0 && index < val7f9B.length) {

						stringBuffer.append('[');
						stringBuffer.append(val7f9B[index]);
						stringBuffer.append(']');
					} else {
						int chi = ch & 0xff;
						stringBuffer.append(replaceHexTextString(chi));
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				System.err.println("char " + ch);
			}
		}

		return stringBuffer.toString();
	}

	public static String getPrintableString(String sb) {

		byte[] bytes = sb.getBytes();
		return getPrintableString(bytes, 0, bytes.length);
	}

} // end CharsUtil
