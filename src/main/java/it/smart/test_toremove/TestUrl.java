/*
 * Turns a Windows path containing spaces into a file URL and prints it twice, via toString and
 * toExternalForm; File.toURI percent-encodes the spaces as %20.
 */
package it.smart.test_toremove;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TestUrl {

    public static void main(String[] args) {
        try {
            String s = "C:\\j\\Acme\\Aladdin\\src\\resource\\ConfigRepository\\DRAGON M101_3.0.1.1B\\config_DRAGON M101_3.0.1.1B.xml";
            File f = new File(s);
            URL url = f.toURI().toURL();

            String u = url.toExternalForm();
            System.out.println("url: " + url);
            System.out.println("url: " + u);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

}
