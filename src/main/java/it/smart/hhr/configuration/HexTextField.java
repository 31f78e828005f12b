package it.smart.hhr.configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HexTextField
{
    /**
     * Il carattere se e' visibile (32..126), altrimenti il codice in esadecimale, e.g. 10 da'
     * "\x0A".
     */
    public static String getView(int code)
    {
        if (32 <= code && code <= 126)
            return String.valueOf((char) code);
        // Pads to at least two digits: 10 gives "\x0A", 255 gives "\xFF", 256 gives "\x100".
        return "\\x" + StringUtils.leftPad(Integer.toHexString(code).toUpperCase(), 2, "0");
    }

    /**
     * Un ViewValue per ogni codice da from a to compresi: valore il codice in esadecimale senza
     * zeri davanti, testo getView(codice).
     */
    public static List getViewValueList(int from, int to)
    {
        List list = new ArrayList();
        for (int code = from; code <= to; code++)
            list.add(new ViewValue(Integer.toHexString(code), getView(code)));
        return list;
    }
}
