package it.smart.hhr.connection.serial;

import it.smart.util.ARes;

import java.util.HashMap;
import java.util.Map;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Tiene le porte seriali gia' cercate, per nome
 */
public class HHRSerialUtility
{
    private static Map portList = new HashMap();

    /**
     * Un nome senza percorso (e.g. COM1) si cerca nella cartella SERIAL_PORT_DIR delle
     * impostazioni, /dev se manca.
     */
    public static synchronized SerialPort getPort(String portName)
    {
        // Keyed by the name as given, so "COM1" and its full path are two entries.
        SerialPort port = (SerialPort) portList.get(portName);
        if (port == null)
        {
            String path = portName;
            // A name with a slash is used as a path; otherwise COM1 becomes /dev/COM1 by default.
            if (portName.indexOf('/') < 0)
                path = ARes.getString("SERIAL_PORT_DIR", "/dev") + "/" + portName;
            port = SerialPort.getCommPort(path);
            portList.put(portName, port);
        }
        return port;
    }

    /**
     * Svuota la lista: la prossima apertura cerca di nuovo la porta
     */
    public static synchronized void clearPortList()
    {
        portList.clear();
    }
}
