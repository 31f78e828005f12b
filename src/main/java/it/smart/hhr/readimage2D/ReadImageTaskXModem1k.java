/*
 * Drives image capture on a 2D reader over a Connection. startRead sends "$?#R1" and starts a
 * thread that watches incoming text for "$?#IR", then calls the ImageReadyAction; the thread
 * clears its flag before the call, so its loop ends after the callback. getImage then runs the
 * receiving side of XMODEM-1K, checks block numbers and CRC, and writes the data to a file, and
 * stopRead sends "$?#R0".
 */
package it.smart.hhr.readimage2D;

import it.smart.hhr.connection.Connection;
import it.smart.util.LRes;
import it.smart.util.SmartException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

/**
 * Lettura delle immagini del lettore 2D: "$?#R1" avvia la lettura, il lettore annuncia
 * l'immagine pronta con "$?#IR" e la spedisce con il protocollo XMODEM-1K.
 */
public class ReadImageTaskXModem1k
{
    static Category log = Category.getInstance(ReadImageTaskXModem1k.class.getName());

    private static final byte SOH = 0x01;
    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte PAD = 0x1A;

    private static final long TIMEOUT = 10000;

    private Connection connection;
    private ImageReadyAction imageReadyAction;
    /**
     * volatile so that the flag cleared by stopRead or by the watch itself is seen by the other
     * thread.
     */
    private volatile boolean reading = false;
    private Thread waitThread;
    /**
     * Bytes received but not yet consumed by read; reset at the start of each getImage.
     */
    private byte[] rx = new byte[0];

    public ReadImageTaskXModem1k(Connection connection, ImageReadyAction imageReadyAction)
    {
        this.connection = connection;
        this.imageReadyAction = imageReadyAction;
    }

    /**
     * Spedisce il comando di inizio lettura e attende, in un thread, l'immagine pronta
     */
    public void startRead() throws Exception
    {
        sendCommand("$?#R1");
        reading = true;
        waitThread = new Thread()
        {
            @Override
            public void run()
            {
                String text = "";
                try
                {
                    // Each receive returns within a short read timeout, even with no bytes, so the
                    // flag is checked often.
                    while (reading)
                    {
                        text += new String(connection.receive(), "ISO-8859-1");
                        // Text is kept across reads, so the marker is found even when it arrives
                        // split over two reads.
                        if (text.indexOf("$?#IR") >= 0)
                        {
                            reading = false;
                            imageReadyAction.imageReady();
                        }
                    }
                } catch (Exception ex)
                {
                    log.error("image wait", ex);
                }
            }
        };
        waitThread.start();
    }

    public void stopRead() throws Exception
    {
        reading = false;
        // Skipping the join when called from the watch thread itself, e.g. from the imageReady
        // callback, keeps that thread from waiting on itself forever.
        if (waitThread != null && waitThread != Thread.currentThread())
            waitThread.join();
        sendCommand("$?#R0");
    }

    /**
     * @throws SmartException se la risposta non inizia con "$>"
     */
    public void sendCommand(String cmd) throws Exception
    {
        String response = connection.sendReceive(cmd);
        if (!response.startsWith("$>"))
        {
            Object[] arguments = { cmd, response };
            throw new SmartException(MessageFormat.format(LRes.getString("ERROR_RESPONSE_TO_CMD"), arguments));
        }
    }

    /**
     * Riceve l'immagine con XMODEM-1K e la scrive nel file, o in un nuovo file temporaneo se il
     * file e' null
     */
    public File getImage(File file) throws Exception
    {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        rx = new byte[0];
        // 'C' asks the sender for the CRC variant of XMODEM.
        connection.sendBytes(new byte[] { 'C' });
        int block = 1;
        while (true)
        {
            byte head = read(1)[0];
            if (head == EOT)
                break;
            // Bytes that are neither header are skipped until a block starts.
            if (head != STX && head != SOH)
                continue;
            int size = head == STX ? 1024 : 128;
            // Block number, its complement, the data and two CRC bytes: 1028 bytes after STX, 132
            // after SOH.
            byte[] b = read(size + 4);
            int crc = ((b[size + 2] & 0xff) << 8) | (b[size + 3] & 0xff);
            // Block numbers wrap at 256: block 1 must arrive as 0x01 and 0xFE, block 256 as 0x00
            // and 0xFF. A bad block gets NAK and its data is not kept, so the sender resends it.
            if ((b[0] & 0xff) == (block & 0xff) && (b[1] & 0xff) == 255 - (block & 0xff)
                && crc == crc16(b, 2, size))
            {
                image.write(b, 2, size);
                block++;
                connection.sendBytes(new byte[] { ACK });
            } else
            {
                log.debug("NAK block " + block);
                connection.sendBytes(new byte[] { NAK });
            }
        }
        connection.sendBytes(new byte[] { ACK });

        // l'ultimo blocco e' completato con 0x1A
        byte[] data = image.toByteArray();
        int len = data.length;
        while (len > 0 && data[len - 1] == PAD)
            len--;

        if (file == null)
            file = File.createTempFile("image_", ".img");
        OutputStream out = new FileOutputStream(file);
        try
        {
            out.write(data, 0, len);
        } finally
        {
            out.close();
        }
        log.info("image: " + file.getPath());
        return file;
    }

    private byte[] read(int n) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The 10 s limit applies to each call, so a stalled sender ends the transfer with a
        // SmartException.
        while (rx.length < n)
        {
            if (System.currentTimeMillis() > end)
                throw new SmartException(LRes.getString("ERROR_ON_DEVICE_COMMUNICATION"));
            rx = ArrayUtils.addAll(rx, connection.receive());
        }
        byte[] r = ArrayUtils.subarray(rx, 0, n);
        rx = ArrayUtils.subarray(rx, n, rx.length);
        return r;
    }

    /**
     * CRC-16 dell'XMODEM (polinomio 0x1021, valore iniziale 0)
     */
    private static int crc16(byte[] b, int offset, int len)
    {
        int crc = 0;
        for (int i = offset; i < offset + len; i++)
        {
            // Each byte enters the top of the 16-bit register, then eight shifts apply the
            // polynomial whenever the high bit falls out; the standard check string "123456789"
            // gives 0x31C3.
            crc ^= (b[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xffff;
    }
}
