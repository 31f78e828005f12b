package it.smart.hhr.connection;

import it.smart.util.ARes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConnectionLine
{
    /**
     * La linea con la velocita' sostituita, e.g. "RS232:COM1:9600:N:8:1" con "115200" da'
     * "RS232:COM1:115200:N:8:1"; una linea senza velocita' resta com'e'.
     */
    public static String setSpeed(String line, String speed)
    {
        String[] p = StringUtils.splitPreserveAllTokens(line, ":");
        // E.g. "USB BULK" has one part and comes back unchanged.
        if (p.length < 3)
            return line;
        p[2] = speed;
        return StringUtils.join(p, ":");
    }

    /**
     * Le linee di connessione proposte all'utente (CONNECTION_LINES delle impostazioni)
     */
    public static List readParamList()
    {
        String lines = ARes.getString("CONNECTION_LINES", "");
        // Empty entries are dropped and a missing key gives an empty list; the ArrayList copy can
        // grow, unlike Arrays.asList.
        return new ArrayList(Arrays.asList(StringUtils.split(lines, ";")));
    }
}
