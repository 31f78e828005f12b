/*
 * Drives a DeviceMuseo from the command line over one connection line. It reads all given codes,
 * writes those given with a value, reads them back and, if a file is named, writes its content as
 * ULE and prints what the device returns. Each argument becomes one Parameter, and those
 * containing "=" also go to the write list.
 */
package it.smart.hhr.device;

import it.smart.hhr.configuration.Configuration;
import it.smart.hhr.configuration.Parameter;
import it.smart.hhr.connection.Connection;
import it.smart.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Esempio: DeviceMuseoExample LINE [ULE-FILE] CODE[=VALUE]...
 * legge i parametri dal Museo, scrive quelli con un valore, li rilegge e scrive la ULE del file.
 */
public class DeviceMuseoExample
{
    public static void main(String[] args) throws Exception
    {
        int first = 1;
        String uleFile = null;
        // The second argument counts as the ULE file only when it names an existing file;
        // otherwise it is taken as the first code. E.g. "RS232:COM1:115200:N:8:1 A1 B2=5" gives
        // all = [A1, B2] and toWrite = [B2].
        if (args.length > 1 && new File(args[1]).isFile())
        {
            uleFile = args[1];
            first = 2;
        }

        List all = new ArrayList();
        List toWrite = new ArrayList();
        for (int i = first; i < args.length; i++)
        {
            Parameter p = new Parameter();
            p.setCode(StringUtils.substringBefore(args[i], "="));
            all.add(p);
            if (args[i].indexOf('=') >= 0)
                toWrite.add(p);
        }
        Configuration conf = new Configuration();
        conf.setParameterList(all);

        DeviceMuseo device = new DeviceMuseo();
        device.setConfiguration(conf);
        device.setConnection(Connection.get(args[0]));
        try
        {
            device.readAllParams();
            print("read", all);

            for (int i = first; i < args.length; i++)
            {
                if (args[i].indexOf('=') >= 0)
                    conf.getParameterByCode(StringUtils.substringBefore(args[i], "="))
                        .setActualValue(StringUtils.substringAfter(args[i], "="));
            }
            device.writeParameterList(toWrite);
            // Reading back with actualValueSet true sets the edited values to what the device now
            // reports, so the printout shows what it really holds.
            device.readParameterList(all, true);
            print("read back", all);

            if (uleFile != null)
            {
                device.writeULE(FileUtil.readFully(uleFile));
                System.out.println("ULE: " + device.readULE());
            }
        } finally
        {
            // The finally block closes the port even when a read or write throws.
            device.close();
        }
    }

    private static void print(String title, List pList)
    {
        System.out.println(title + ":");
        for (Iterator it = pList.iterator(); it.hasNext();)
        {
            Parameter p = (Parameter) it.next();
            System.out.println("  " + p.getCode() + " = " + p.getDeviceValue());
        }
    }
}
