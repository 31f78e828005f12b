package it.smart.hhr.device;

import it.smart.hhr.configuration.Configuration;
import it.smart.hhr.configuration.Message;
import it.smart.hhr.configuration.Parameter;
import it.smart.hhr.connection.Connection;
import it.smart.hhr.connection.ConnectionOffline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import com.jgoodies.binding.beans.Model;

/**
 * Base dei device: la connessione, la configurazione e la lettura e scrittura dei parametri
 */
public abstract class Device extends Model
{
    protected static Category log = Category.getInstance(Device.class.getName());

    /**
     * Quanti codici leggere per volta; 0 tutti in una volta
     */
    protected int maxNumParRead;

    protected Configuration conf;

    private Connection connection;

    public abstract void execMessage(Message message) throws Exception;

    public abstract void readAllParams() throws Exception;

    /**
     * Legge i codici separati da spazi e restituisce i token "codice+valore" separati da spazi
     */
    protected abstract String readParams(String codes) throws Exception;

    protected abstract void writeParams(String cmds) throws Exception;

    /**
     * Aggiunge il comando di scrittura alla lista e la restituisce
     */
    protected abstract String addParamCmd(String cmd, String writeP) throws Exception;

    public void setConfiguration(Configuration config)
    {
        this.conf = config;
    }

    public void setConnection(Connection connection)
    {
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public boolean isOffline()
    {
        return connection instanceof ConnectionOffline;
    }

    public void close() throws Exception
    {
        if (connection != null)
            connection.close();
    }

    protected String sendReceive(String cmd) throws Exception
    {
        // A reply that misses the timeout comes back partial or empty.
        String response = connection.sendReceive(cmd);
        log.debug("TX: " + cmd + " RX: " + response);
        return response;
    }

    /**
     * Legge i parametri della lista, a gruppi di maxNumParRead codici; ogni parametro il cui
     * codice inizia un token prende il resto del token come valore del device (e come valore
     * attuale se actualValueSet).
     */
    public void readParameterList(List pList, boolean actualValueSet) throws Exception
    {
        int size = pList.size();
        // E.g. 5 parameters with maxNumParRead 2 give groups of 2, 2 and 1; 0 sends all codes in
        // one call.
        int step = maxNumParRead > 0 ? maxNumParRead : Math.max(size, 1);
        String response = "";
        for (int i = 0; i < size; i += step)
        {
            List codes = new ArrayList();
            for (int j = i; j < Math.min(i + step, size); j++)
                codes.add(((Parameter) pList.get(j)).getCode());
            // Replies are joined with spaces, so tokens from all groups are matched together.
            response += " " + readParams(StringUtils.join(codes.iterator(), " "));
        }

        // Values cannot hold spaces; a parameter with no matching token keeps its old values.
        String[] tokens = StringUtils.split(response, " ");
        for (Iterator it = pList.iterator(); it.hasNext();)
        {
            Parameter p = (Parameter) it.next();
            for (int i = 0; i < tokens.length; i++)
            {
                // The first token starting with the code wins, so token order matters when one
                // code begins with another.
                if (tokens[i].startsWith(p.getCode()))
                {
                    String value = tokens[i].substring(p.getCode().length());
                    if (actualValueSet)
                        p.setActualValue(value);
                    p.setDeviceValue(value);
                    break;
                }
            }
        }
    }

    /**
     * Scrive il valore attuale dei parametri della lista, che diventa il valore del device
     */
    public void writeParameterList(List pList) throws Exception
    {
        String writeP = "";
        for (Iterator it = pList.iterator(); it.hasNext();)
        {
            Parameter p = (Parameter) it.next();
            // Each code plus its value is folded into the list built so far, starting from "".
            writeP = addParamCmd(p.getCode() + p.getActualValue(), writeP);
        }
        // Called once even for an empty list; if it throws, no device value changes.
        writeParams(writeP);
        for (Iterator it = pList.iterator(); it.hasNext();)
        {
            Parameter p = (Parameter) it.next();
            p.setDeviceValue(p.getActualValue());
        }
    }
}
