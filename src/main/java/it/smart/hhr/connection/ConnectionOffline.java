/*
 * Replaces the serial connection when a device is edited offline: it only remembers its line,
 * sends nothing, returns no bytes from every read and an empty reply to every command; no port is
 * ever opened, so the inherited close does nothing.
 */
package it.smart.hhr.connection;

/**
 * Connessione di un device modificato offline: non spedisce nulla e non riceve nulla
 */
public class ConnectionOffline extends Connection
{
    private String connectionLine;

    public ConnectionOffline(String connectionLine)
    {
        this.connectionLine = connectionLine;
    }

    @Override
    public String getConnectionLine()
    {
        return connectionLine;
    }

    @Override
    public void setConnectionLine(String line)
    {
        this.connectionLine = line;
    }

    @Override
    public void sendBytes(byte[] bytes)
    {
    }

    @Override
    public byte[] receive()
    {
        return new byte[0];
    }

    @Override
    public void clearRx()
    {
    }

    @Override
    public String sendReceive(String cmd)
    {
        return "";
    }
}
