/*
 * Exercises a serial device. It first loads the connection-line parameters, then opens the RS232
 * line on COM1 and reads an identification. Five times over, it then sends two commands, each
 * followed by a pause of GUN_RADIO_DELAY ms (asked of ARes with a default of 750) and another
 * identification read. A blank reply exits with status 1; otherwise, even after an exception, it
 * exits with status 0.
 */
package it.smart.test_toremove;

import it.smart.hhr.connection.Connection;
import it.smart.hhr.connection.ConnectionLine;
import it.smart.util.ARes;

import org.apache.commons.lang.StringUtils;

public class ReadSeriale {

    public static void main(String[] args) throws Exception {

        try {
            String rx = "";

            ConnectionLine.readParamList();

            String defConnectionLine = "RS232:COM1:9600:N:8:1";
            final Connection connection = Connection.get(defConnectionLine);

            rx = Connection.readIdentification(connection);
            System.out.println("rx: " + rx);

            String[] cmd = new String[]{"$+BG0BG0BG0BG0BG0BG0BG0BG0BG0BG0$-\r", "$-\r"};

            int delay = ARes.getInt("GUN_RADIO_DELAY", 750);
            System.out.println("delay: " + delay);

            // Five rounds of two commands give 10 sends, and with the default delay at least 10 ×
            // 750 = 7500 ms of pauses.
            for (int j = 0; j < 5; j++) {
                for (int i = 0; i < cmd.length; i++) {
                    connection.send(cmd[i]);
                    Thread.sleep(delay);

                    rx = Connection.readIdentification(connection);
                    System.out.println("rx: " + rx);

                    if (StringUtils.isBlank(rx))
                    {
                        System.out.println("ERRORE");
                        System.exit(1);
                    }
                }
            }

        } catch (Exception x) {
            x.printStackTrace();
        }
        finally
        {
           System.exit(0);
        }
    }
}
