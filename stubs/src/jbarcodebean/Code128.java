/*
 * Stand-in for the jbarcodebean library's Code 128 type, which no registry serves here: the
 * encoding itself is done by ZXing's Code128Writer.
 */
package jbarcodebean;

import com.google.zxing.oned.Code128Writer;

public class Code128 {

	/**
	 * The modules of the symbol, quiet zones included: true is a bar.
	 */
	boolean[] encode(String code) {
		return new Code128Writer().encode(code);
	}
}
