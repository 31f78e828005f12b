package it.smart.hhr.configuration;

/**
 * Messaggio per il device: il testo del comando
 */
public class Message
{
    /**
     * Null until setCmd is called.
     */
    private String cmd;

    public String getCmd()
    {
        return cmd;
    }

    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }
}
