/*
 * Prints a file's MD5 in upper case above a fixed expected hash, so the two lines can be compared
 * by eye.
 */
package it.smart.test_toremove;

import it.smart.swing.updater.MD5Util;

import java.io.File;

public class MD5StringaCorretta {

    public static void main(String[] args) throws Exception {

        String out = "C:\\temp\\aladdin\\md5\\stringa_corretta.txt";

        String s = MD5Util.MD5File(new File(out));
        System.out.println(s.toUpperCase());
        System.out.println("E4DA790B088EEA356F1ED27ACCF7034A");
    }
}
