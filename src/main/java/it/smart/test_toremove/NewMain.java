package it.smart.test_toremove;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;

/**
 * Extends MultiPartEmail but main uses a separate instance, not this class.
 */
public class NewMain extends MultiPartEmail {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws EmailException {

        // Create the email message
        MultiPartEmail m = new MultiPartEmail();

        try {
            // Only builds a part; nothing is sent.
            m.addPart("cicco", "text/html");
        } catch (EmailException ex) {
            ex.printStackTrace();
        }
    }
}
