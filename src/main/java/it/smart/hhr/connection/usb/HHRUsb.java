package it.smart.hhr.connection.usb;

import it.smart.util.ARes;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * La porta USB del lettore: su Linux si presenta come un nodo /dev/ttyACM* (o /dev/ttyUSB*),
 * cercato con i modelli USB_PORTS delle impostazioni.
 */
public class HHRUsb
{
    public static boolean USBExist()
    {
        return getUsbPort() != null;
    }

    /**
     * Il primo nodo che corrisponde a un modello, null se non c'e'
     */
    public static String getUsbPort()
    {
        String[] patterns = StringUtils.split(ARes.getString("USB_PORTS", "/dev/ttyACM*;/dev/ttyUSB*"), ";");
        for (int i = 0; i < patterns.length; i++)
        {
            File pattern = new File(patterns[i].trim());
            // Only the last path part may hold '*', and only its text before the '*' is matched.
            String prefix = StringUtils.substringBefore(pattern.getName(), "*");
            // A missing directory gives null and that pattern is skipped.
            String[] names = pattern.getParentFile().list();
            if (names == null)
                continue;
            // Sorted as text, so ttyACM0 wins over ttyACM1, but ttyACM10 comes before ttyACM2.
            Arrays.sort(names);
            for (int j = 0; j < names.length; j++)
            {
                if (names[j].startsWith(prefix))
                    return new File(pattern.getParentFile(), names[j]).getPath();
            }
        }
        return null;
    }
}
