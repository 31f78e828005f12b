package it.smart.test_toremove;

import it.smart.util.FileUtil;

/**
 * Scrive su file un testo che contiene sia un \n che un \r, per verificare
 * quali byte di fine riga finiscono nel file.
 */
public class Test0D0A {

    public static void main(String[] args) throws Exception {

        // Holds one LF and one CR, so the written file shows which line-end bytes pass through
        // unchanged.
        String text = "XXXX" + "\n" + "rrrr" + "\r" + "AAAAAA";
        String out = "C:\\temp\\aladdin\\md5\\test.txt";

        FileUtil.writeEntireFile(out, text);
    }
}
