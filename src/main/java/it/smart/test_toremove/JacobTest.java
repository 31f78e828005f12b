/*
 * Drives a COM component through the JACOB bridge. It creates the component by ProgID; if that
 * fails, it silently registers USBHID.dll with regsvr32 and retries once. It then polls FindTheHid
 * every 100 ms until it answers true. Next it sends the echo buffer and reads a reply three times,
 * then sends the end buffer and calls Shutdown. Any throwable in the polling and exchange phase is
 * printed to standard error.
 */
package it.smart.test_toremove;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.io.IOException;

public class JacobTest
{
    public static void main(String[] args)
    {
        ActiveXComponent activex = null;
        String dllClassName = "USBHID.Smart";
        byte[] ECHO = new byte[]
        {
            0x45, 0x69, 0x0D
        };
        // new String(byte[]) decodes with the platform default charset, which is how the buffers
        // reach SendFeature as text.
        String echoVar = new String(ECHO);
        byte[] END = new byte[]
        {
            0x45, 0x6C, 0x0D
        };
        String endVar = new String(END);
        byte[] WRITE = new byte[]
        {
            0x45, 0x6B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0D
        };
        new String(WRITE);

        try
        {
            activex = new ActiveXComponent(dllClassName);
        }
        catch (Exception e)
        {
            try
            {
                // la classe non e' registrata: registro la dll e riprovo
                Process regsvr = Runtime.getRuntime().exec("regsvr32 /s USBHID.dll");
                System.out.println("Register");
                try
                {
                    // Waiting for regsvr32 to exit makes the retry below happen only after
                    // registration has finished.
                    regsvr.waitFor();
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                activex = new ActiveXComponent(dllClassName);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        try
        {
            activex.getObject();
            // Loop
            while (true)
            {
                //return true or false
                String r = activex.invoke("FindTheHid").toString();
                // Only the exact text true ends the wait; any other result keeps the loop polling,
                // with no upper limit on attempts.
                if (r.equals("true"))
                {
                    for (int i = 0; i < 3; i++)
                    {
                        // Send ECHO
                        Variant tx = activex.invoke("SendFeature", echoVar);
                        System.out.println("SendFeature: " + tx);
                        //read data from the device
                        tx = activex.invoke("ReadData");
                        System.out.println("ReadData: " + tx);
                        Thread.sleep(100);
                    }
                    // end communication
                    activex.invoke("SendFeature", endVar);
                    activex.invoke("Shutdown");
                    return;
                }
                else
                {
                    Thread.sleep(100);
                }
            }
        }
        catch (Throwable t)
        {
            System.err.println("ERROR with ActiceX component '" + dllClassName + "': " + t);
        }
    }
}
