/*
 * Computes a file's MD5 through MD5Util and prints it as returned, without changing its case.
 */
package it.smart.test_toremove;

import it.smart.swing.updater.MD5Util;

import java.io.File;

/**
 * Stampa l'MD5 calcolato sul file stringS.txt
 */
public class MD5Utiltest {

    public static void main(String[] args) throws Exception {

        String f = "C:\\temp\\aladdin\\md5\\stringS.txt";

        String s = MD5Util.MD5File(new File(f));
        System.out.println(s);
    }
}
