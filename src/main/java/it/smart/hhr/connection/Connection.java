/*
 * Opens a serial port described by a connection line and exchanges text and bytes with the reader
 * over it. setConnectionLine parses the line, closes any previous port and opens the new one
 * through HHRSerialUtility; send, receive and sendReceive then work on that open port. Text goes
 * out as ISO-8859-1, one byte per character, and commands are lines ended by CR.
 */
package it.smart.hhr.connection;

import it.smart.hhr.connection.serial.HHRSerialUtility;
import it.smart.hhr.connection.usb.HHRUsb;
import it.smart.util.ARes;
import it.smart.util.LRes;
import it.smart.util.SmartException;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Linea di comunicazione con il lettore: "RS232:PORTA:VELOCITA:PARITA:DATABITS:STOPBITS"
 * (e.g. "RS232:COM1:115200:N:8:1") oppure "USB BULK", la porta USB del lettore trovata da
 * HHRUsb e aperta come una seriale.
 */
public class Connection
{
    protected static Category log = Category.getInstance(Connection.class.getName());

    public static final String USB_BULK = "USB BULK";

    private static final String ISO = "ISO-8859-1";

    private String connectionLine;

    private SerialPort port;

    private boolean museo = false;

    protected Connection()
    {
    }

    public static Connection get(String line) throws Exception
    {
        Connection connection = new Connection();
        connection.setConnectionLine(line);
        return connection;
    }

    public String getConnectionLine()
    {
        return connectionLine;
    }

    /**
     * Riapre la porta con le impostazioni della nuova linea
     */
    public void setConnectionLine(String line) throws Exception
    {
        // Closing first releases the old port even when the new line then proves invalid; in that
        // case port stays null and connectionLine keeps the old text.
        close();
        if (line.equals(USB_BULK))
        {
            String usbPort = HHRUsb.getUsbPort();
            if (usbPort == null)
                throw error(": " + line);
            // The USB node is opened like a serial port with fixed settings: 115200 baud, no
            // parity, 8 data bits, one stop bit.
            open(usbPort, 115200, SerialPort.NO_PARITY, 8, SerialPort.ONE_STOP_BIT);
        } else
        {
            // RS232:PORTA:VELOCITA:PARITA:DATABITS:STOPBITS
            String[] p = StringUtils.splitPreserveAllTokens(line, ":");
            // splitPreserveAllTokens keeps empty fields, so "RS232:COM1::N:8:1" still has six
            // parts and fails later at parseInt rather than here.
            if (p.length != 6 || !p[0].equals("RS232"))
                throw error(": " + line);
            // The position of the letter in "NOEMS" matches jSerialComm's parity constants: N
            // gives 0 (none), O 1 (odd), E 2 (even), M 3 (mark), S 4 (space).
            int parity = "NOEMS".indexOf(p[3]);
            // Any stop-bit text other than "2" or "1.5" gives one stop bit; e.g.
            // "RS232:COM1:115200:N:8:1" opens COM1 at 115200 baud, no parity, 8 data bits, one
            // stop bit.
            int stopBits = p[5].equals("2") ? SerialPort.TWO_STOP_BITS
                    : p[5].equals("1.5") ? SerialPort.ONE_POINT_FIVE_STOP_BITS : SerialPort.ONE_STOP_BIT;
            open(p[1], Integer.parseInt(p[2]), parity, Integer.parseInt(p[4]), stopBits);
        }
        this.connectionLine = line;
    }

    private void open(String portName, int speed, int parity, int dataBits, int stopBits) throws Exception
    {
        SerialPort serialPort;
        try
        {
            serialPort = HHRSerialUtility.getPort(portName);
        } catch (SerialPortInvalidPortException ex)
        {
            throw error(": " + portName);
        }
        serialPort.setComPortParameters(speed, dataBits, stopBits, parity);
        // Semi-blocking reads return as soon as at least one byte is there, or with 0 bytes after
        // 100 ms, so receive never waits long and callers loop on it.
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!serialPort.openPort())
            throw error(": " + portName);
        log.debug("open " + portName + " " + speed);
        this.port = serialPort;
    }

    public boolean isRS232()
    {
        return connectionLine != null && connectionLine.startsWith("RS232");
    }

    public void setMuseo(boolean museo)
    {
        this.museo = museo;
    }

    /**
     * Spedisce il testo cosi' com'e'
     */
    public void send(String text) throws Exception
    {
        sendBytes(text.getBytes(ISO));
    }

    public void sendBytes(byte[] bytes) throws Exception
    {
        if (port.writeBytes(bytes, bytes.length) != bytes.length)
            throw error("");
    }

    /**
     * I byte arrivati entro una breve attesa, anche nessuno
     */
    public byte[] receive() throws Exception
    {
        byte[] buffer = new byte[4096];
        int n = port.readBytes(buffer, buffer.length);
        if (n < 0)
            throw error("");
        byte[] rx = new byte[n];
        System.arraycopy(buffer, 0, rx, 0, n);
        return rx;
    }

    /**
     * Scarta i byte in attesa di lettura
     */
    public void clearRx() throws Exception
    {
        port.flushIOBuffers();
        // Drains whatever arrives after the flush, so a stale reply cannot be taken as the answer
        // to the next command.
        while (port.bytesAvailable() > 0)
            receive();
    }

    /**
     * Spedisce il comando seguito da CR e restituisce la riga di risposta senza CR; se il CR non
     * arriva entro il timeout restituisce quanto ricevuto, anche "".
     */
    public String sendReceive(String cmd) throws Exception
    {
        clearRx();
        send(cmd + "\r");
        ByteArrayOutputStream rx = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + ARes.getInt("RESPONSE_TIMEOUT", 2000);
        while (System.currentTimeMillis() < end)
        {
            rx.write(receive());
            String text = rx.toString(ISO);
            // Bytes gather across reads until a CR shows up; e.g. "$>OK" and then "\r" in two
            // reads give "$>OK", and anything after the CR is dropped.
            int cr = text.indexOf('\r');
            if (cr >= 0)
                return text.substring(0, cr);
        }
        return rx.toString(ISO);
    }

    public void close() throws Exception
    {
        if (port != null)
            port.closePort();
        port = null;
    }

    private static SmartException error(String detail)
    {
        return new SmartException(LRes.getString("ERROR_ON_DEVICE_COMMUNICATION") + detail);
    }

    /**
     * Chiede l'identificazione del lettore ("$!")
     */
    public static String readIdentification(Connection connection) throws Exception
    {
        return connection.sendReceive("$!");
    }
}
