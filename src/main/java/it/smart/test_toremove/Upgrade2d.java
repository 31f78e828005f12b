/*
 * Tries to get a reply containing '@' from a device on an RS232 line. Each round sends the reset
 * buffer and waits 100 ms, then repeatedly sends the escape buffer and reads a reply, stopping as
 * soon as testReset2D accepts one. There are up to 5 rounds with up to 10 escape attempts each, so
 * at most 50 reads, after which the JVM exits whether or not the reply was found.
 */
package it.smart.test_toremove;

import it.smart.hhr.connection.Connection;

import org.apache.log4j.Category;

public class Upgrade2d {

    static Category log = Category.getInstance(Upgrade2d.class.getName());

    private static boolean testReset2D(byte[] rxBuff) {
        String rxString = new String(rxBuff);
        log.debug("RX : " + rxString);
        // indexOf > 0 excludes position 0, so a reply that starts with '@' counts as not found;
        // new String here uses the platform default charset.
        if (rxString.indexOf("@") > 0) {
            return true;
        }
        return false;
    }

    public static void main(String[] args) throws Exception {
        log.debug("START");
        Connection connection = Connection.get("RS232:COM1:115200:N:8:1");
        byte[] bufferEscape = new byte[]{
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B,
            0x1B
        };
        byte[] bufferReset = new byte[]{
            0x0D,
            0x0D,
            0x24,
            0x3f,
            0x23,
            0x46,
            0x46,
            0x0D,
            0x0D,
            0x0D
        };
        byte[] rxBuff = new byte[0];
        boolean menuFound = false;
        for (int i = 0; i < 5 && menuFound == false; i++) {
            connection.sendBytes(bufferReset);
            Thread.sleep(100);
            for (int j = 0; j < 10 && menuFound == false; j++) {
                connection.sendBytes(bufferEscape);
                rxBuff = connection.receive();
                if (testReset2D(rxBuff) == true) {
                    log.debug("Reset device OK");
                    menuFound = true;
                }
            }
        }
        log.debug("END");
        System.exit(0);
    }

}
