/*
 * Drives a device over a Connection using a text protocol in which commands start with "$" and a
 * reply starting with "$>" means success. Most operations first call enterConfig, which sends "$S"
 * once and saves the current connection line, raising an RS232 line to 115200. exitConfig sends
 * "$R" and restores that saved line. A non-null serviceConnectionLine is the service-mode flag
 * that all these methods share. Space-separated parameter code lists are split so plain codes go
 * in one comma-joined batch command ("C" prefix for writes, "c" for reads). Tokens starting with
 * "$" flush the pending batch and are then sent alone, which keeps their order. ULE text is
 * encoded and decoded through UleParameter.
 */
package it.smart.hhr.device;

import it.smart.hhr.configuration.Configuration;
import it.smart.hhr.configuration.Message;
import it.smart.hhr.configuration.Parameter;
import it.smart.hhr.connection.Connection;
import it.smart.hhr.connection.ConnectionLine;
import it.smart.hhr.connection.ConnectionOffline;
import it.smart.hhr.ule.UleParameter;
import it.smart.util.ARes;
import it.smart.util.LRes;
import it.smart.util.SmartException;
import it.smart.util.SmartUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * inherits from {@link it.smart.hhr.device.Device}
 */
public class DeviceMuseo extends Device
{
    /**
     * Connection line saved on entering service mode; non-null means service mode is active, and
     * exitConfig restores the line from it.
     */
    private String serviceConnectionLine = null;
    /**
     * Device values of interface parameters keyed by code, captured after the first parameter list
     * read and compared by testInterfaceValues; null until then and cleared when an offline
     * connection is set.
     */
    private HashMap<String, String> interfaceValues;

    public DeviceMuseo()
    {
        this.maxNumParRead = 0;
    }

    @Override
    public void execMessage(Message message) throws Exception
    {
        // Blank commands send nothing. A "$S" prefix enters service mode through enterConfig and
        // the rest is sent, e.g. "$S$a" sends "$a".
        String cmd = message.getCmd();
        if (StringUtils.isBlank(cmd))
            return;
        if (cmd.startsWith("$S"))
        {

            enterConfig();
            cmd = cmd.substring(2);
        }

        sendReceive(cmd);
    }

    @Override
    protected String addParamCmd(String cmd, String writeP) throws Exception
    {
        // Each code gets a trailing space, building the space-separated list that writeParams and
        // readParams split, e.g. "" plus "P001" gives "P001 ".
        writeP += cmd + " ";
        return writeP;
    }

    @Override
    protected void writeParams(String paramsCodeList) throws Exception
    {
        if (StringUtils.isBlank(paramsCodeList))
            return;

        // Service mode is entered before any batch is sent.
        enterConfig(); //TODO se non ci sono params lascio?

        String paramsCodeListMuseo = paramsCodeList.trim();
        // StringUtils.split drops empty tokens, so repeated spaces yield no empty codes.
        String[] params = StringUtils.split(paramsCodeListMuseo, " ");

        List paramToWrite = new ArrayList();
        for (int i = 0; i < params.length; i++)
        {
            // Trace for "P1 P2 $X P3": batch [P1, P2] is written, "$X" is sent alone, then the
            // final call writes [P3].
            if (!params[i].startsWith("$"))
            {
                paramToWrite.add(params[i]);
            } else
            {
                writeParamMuseo(paramToWrite);
                paramToWrite = new ArrayList(); //reset

                // The reply to a direct "$" command is only logged, never checked.
                String response = sendReceive(params[i]); //TODO controlo risposta?
                log.debug("response to cmd " + params[i] + ": " + response);
            }
        }

        // Flushes the trailing batch; an empty list returns at once.
        writeParamMuseo(paramToWrite); //writeParamMuseo controlla la lunghezza e dimensione = 0
    }


    /**
     * Sends "$" plus the codes, each prefixed "C" and comma-joined ([P1, P2] gives "$CP1,CP2"),
     * then "$As". Either reply not starting with "$>" throws a SmartException through
     * commandError. An empty list sends nothing.
     */
    private void writeParamMuseo(List paramList) throws Exception
    {
        if (paramList.size() == 0)
            return;

        String[] paramsToWrite = new String[paramList.size()];
        for (int i = 0; i < paramList.size(); i++)
        {
            String p = (String) paramList.get(i);
            paramsToWrite[i] = "C" + p;
        }

        String paramsCodeListMuseo = StringUtils.join(paramsToWrite, ",");
        String response = sendReceive("$" + paramsCodeListMuseo);
        if (!response.startsWith("$>"))
        {
            commandError(response, paramsCodeListMuseo);
        }

        log.debug("response to write " + paramsCodeListMuseo + ": " + response);

        response = sendReceive("$As");
        if (!response.startsWith("$>"))
        {
            commandError(response, "$As");
        }

        log.debug("response to write $As: " + response);
    }

    /* (non-Javadoc)
     * @see it.smart.hhr.device.Device#readAllParams()
     */
    @Override
    public void readAllParams() throws Exception
    {
        readAllMuseoParams(true);
    }

    /**
     * Sends "$a" and splits the payload after "$>" on commas. The first four characters of each
     * entry are the parameter code and the rest is its value, e.g. "P0017" gives code "P001",
     * value "7". Each entry must be at least four characters long. Unknown codes and a reply
     * without "$>" are ignored.
     */
    public void readAllMuseoParams(boolean actualValueSet) throws Exception
    {
        enterConfig(); //TODO se non ci sono params lascio?

        String response = sendReceive("$a");
        if (response.startsWith("$>"))
        {
            response = response.substring(2);
            String[] readParam = StringUtils.split(response, ",");
            for (int i = 0; i < readParam.length; i++)
            {
                String readValue = readParam[i];

                String readCode = readValue.substring(0, 4);

                Parameter param = conf.getParameterByCode(readCode);
                if (param != null) //log error???
                {
                    String value = readValue.substring(4);
                    // readAllParams passes true, so the actual value is overwritten as well; with
                    // false only the device value changes.
                    if (actualValueSet)
                        param.setActualValue(value);

                    param.setDeviceValue(value);
                }

            }

        }
    }

        /**
         * Returns space-separated code+value pairs. Each "$" token must get a "$>" reply or a
         * SmartException is thrown, and its payload is appended after the token. For example, "$X"
         * answered with "$>9" adds " $X9 ".
         */
        @Override
    protected String readParams(String paramsCodeList) throws Exception
    {
        if (StringUtils.isBlank(paramsCodeList))
            return "";

        enterConfig(); //TODO se non ci sono params lascio?

        String pV = "";

        paramsCodeList = paramsCodeList.trim();
        String[] params = StringUtils.split(paramsCodeList, " ");

        List paramToRead = new ArrayList();
        for (int i = 0; i < params.length; i++)
        {
            if (!params[i].startsWith("$"))
            {
                paramToRead.add(params[i]);
            } else
            {
                pV += readParamMuseo(paramToRead);
                paramToRead = new ArrayList(); //reset

                String response = sendReceive(params[i]);
                if (!response.startsWith("$>"))
                {
                    Object[] arguments = { params[i], response };
                    log.debug("response to cmd " + params[i] + ": " +
                              response);
                    String
                    text = MessageFormat.format(LRes.getString("ERROR_RESPONSE_TO_CMD"),
                                                arguments);
                    throw new SmartException(text);
                }

                response = response.substring(2);

                pV += " " + params[i] + response + " ";
            }
        }

        pV += readParamMuseo(paramToRead); //readParamMuseo controlla la lunghezza e dimensione = 0

        log.debug("respomde read: " + pV);
        return pV;
    }


    /**
     * Sends "$" plus the codes, each prefixed "c" and comma-joined. A blank reply or one not
     * starting with "$>" yields "" for the whole batch.
     */
    private String readParamMuseo(List paramList) throws Exception
    {
        if (paramList.size() == 0)
            return "";

        String[] paramsToRead = new String[paramList.size()];
        for (int i = 0; i < paramList.size(); i++)
        {
            String p = (String) paramList.get(i);
            paramsToRead[i] = "c" + p;
            //TODO if italiano : cpp, cFL
        }
        String paramsCodeListMuseo = StringUtils.join(paramsToRead, ",");
        String readResponse = sendReceive("$" + paramsCodeListMuseo);

        if (StringUtils.isBlank(readResponse) ||
            !readResponse.startsWith("$>"))
            //TODO throw error o tutto o niente, o rn
            return "";
        
        // Only the leading "$" is dropped, so every entry starts with ">": "$>5,>7" becomes
        // ">5,>7", split into [">5", ">7"].
        readResponse = readResponse.substring(1);
        String[] paramResponse = StringUtils.split(readResponse, ",");        
        
        List paramToReturn = new ArrayList();
        for (int i = 0; i < paramResponse.length; i++)
        {
            // The i-th reply entry is paired with the i-th requested code, so results rely on
            // reply order. Entries not starting with ">" are skipped. For [P1, P2] with reply
            // "$>5,>7" the result is "P15 P27".
            String cmdEsito = paramResponse[i].substring(0,1);
            if (StringUtils.equals(cmdEsito, ">"))
            {
                String cmdValue = paramResponse[i].substring(1);
                paramToReturn.add(paramsToRead[i].substring(1)+cmdValue);
                
            }
        }
        
        String pV = StringUtils.join(paramToReturn.iterator(), " ");
        return pV;
    }


    /**
     * Switches the device into service mode; on RS232 the line speed is raised to 115200.
     *
     * @throws Exception
     */
    public synchronized void enterConfig() throws Exception
    {
        // Already in service mode: no command is sent. Synchronized with exitConfig so the flag
        // and line changes don't interleave.
        if (this.serviceConnectionLine != null)
            return;
        
        log.info("*********** Museo enterConfig ***********");
        // Offline, no "$S" is sent, but the line is still saved so isServiceMode reports true.
        if (isOffline())
        {
            this.serviceConnectionLine =
                    this.getConnection().getConnectionLine();
            firePropertyChange("DEVICE_MUSEO_SERVICE_M0DE", null, this);
            return;
        }
        String respone = sendReceive("$S");
        // The reply must equal "$>" exactly, not just start with it.
        if (!StringUtils.equals(respone, "$>"))
        {
            throw new SmartException(LRes.getString("ERROR_ON_DEVICE_COMMUNICATION"));
        } else
        {
            // Saved before any speed change, so exitConfig brings back the original settings.
            this.serviceConnectionLine =
                    this.getConnection().getConnectionLine();
            if (this.getConnection().isRS232())
            {
                    
                String newConLine =
                        ConnectionLine.setSpeed(this.serviceConnectionLine,
                                                "115200");

                this.getConnection().setConnectionLine(newConLine);
            }
            firePropertyChange("DEVICE_MUSEO_SERVICE_M0DE", null, this);
        }
    }

    /**
     * Leaves service mode and restores the original connection line.
     *
     * @throws Exception
     */
    public synchronized void exitConfig() throws Exception
    {
        if (this.serviceConnectionLine == null)
            return;


        log.info("*********** Museo exitConfig ***********");
        // Sent straight through the connection; the reply is not checked.
        this.getConnection().sendReceive("$R");

        Thread.sleep(250);

        this.getConnection().setConnectionLine(this.serviceConnectionLine);

        // Cleared last, so isServiceMode turns false and the next enterConfig sends "$S" again.
        this.serviceConnectionLine = null;
        firePropertyChange("DEVICE_MUSEO_SERVICE_M0DE", null, this);
    }

    @Override
    public void readParameterList(List pList, boolean actualValueSet)
        throws Exception
    {
        super.readParameterList(pList, actualValueSet);
        // The snapshot is taken only once, so later reads can be compared against the first one.
        if(interfaceValues == null )
            setInterfaceValues();
    }
    
    /**
     * end museo editing and close
     */
    @Override
    public void close() throws Exception
    {
        // Leaves service mode first so "$R" goes out while the connection is still open.
        exitConfig();
        super.close();
    }

    public boolean isServiceMode()
    {
        return this.serviceConnectionLine != null;
    }

    @Override
    public void setConnection(Connection connection)
    {
        // The old connection is still current here because super.setConnection runs later, so
        // exitConfig acts on it. If that fails, the service state and snapshot are still dropped.
        if (connection instanceof ConnectionOffline)
        {
            try
            {
                exitConfig();
                this.interfaceValues = null;

            } catch (Exception ex)
            {
             ex.printStackTrace();
             // The old line is given up even when leaving service mode fails on it.
             this.serviceConnectionLine = null;
             this.interfaceValues = null;
             firePropertyChange("DEVICE_MUSEO_SERVICE_M0DE", null, this);
            }
        }
        super.setConnection(connection);
        // Every connection set on this device is flagged with setMuseo(true).
        connection.setMuseo(true);
    }

    @Override
    public void setConfiguration(Configuration config)
    {
        super.setConfiguration(config);
    }



    
    /**
     * Collects code to device value for every parameter marked as interface parameter.
     */
    private void setInterfaceValues()
    {
        this.interfaceValues = new HashMap<String, String>();
        for (Parameter p:(List<Parameter>)conf.getParameterList())
        {
            boolean isInterface = p.isInterfaceParam();             
            if (isInterface)
            {
                interfaceValues.put(p.getCode(),p.getDeviceValue());
            }
        }
    }

    
    /**
     * Returns true if any interface parameter's current device value differs from the snapshot.
     * interfaceValues is used directly, so the snapshot must already exist.
     */
    public boolean testInterfaceValues()
    {
        boolean rv = false;
        for (String code:interfaceValues.keySet())
        {
            String av = conf.getParameterByCode(code).getDeviceValue();
            if (!av.equals(interfaceValues.get(code)))
            {
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Returns the payload after "$>", or throws through commandError.
     */
    public String sendComamnd(String cmd) throws Exception
    {
        String response = sendReceive(cmd);
        if (response.startsWith("$>"))
            response = response.substring(2);
        else
        {
            commandError(response, cmd);
        }
        return response;
    }





    /**
     * When the "readWriteUle" setting is absent ULE access is on; otherwise its boolean value
     * decides.
     */
    private boolean readWriteUle()
    {
        
        String uleValue = ARes.getString("readWriteUle", null);
        if (uleValue == null)
            return true;

        boolean readWriteUle = ARes.getBoolean("readWriteUle");
        return readWriteUle;
    }
    
    /**
     * Service mode is entered even when ULE access is off. The "$u" payload is decoded by
     * UleParameter.readUle as hex character codes.
     */
    public String readULE() throws Exception
    {
        enterConfig(); 
 
        boolean readWriteUle = readWriteUle();
        if (!readWriteUle)
            return "";
        
        String uleCmd = "";
    	String response = sendReceive("$u");
        if (response.startsWith("$>"))
            uleCmd = response.substring(2);
        else
        {
            commandError(response, "$u");
        }
        
        String ule = UleParameter.readUle(uleCmd);
        
        return ule;
    }

    /**
     * Each "$U" chunk must be answered exactly "$>". The first failure throws and later chunks are
     * not sent.
     */
    public void writeULE(String ule) throws Exception
    {
        enterConfig(); //TODO se non ci sono params lascio?        
        if (!readWriteUle())
            return;
        
        List cmdList = UleParameter.getUleCmdList(ule);
    	for (Iterator it1 = cmdList.iterator(); it1.hasNext();)
        {
            String uleCmd = (String) it1.next();
            
            String response = sendReceive(uleCmd);
            if (!response.equals("$>"))
            {
                commandError(response, uleCmd);
            }
            
        }
    	
    }


    /**
     * @throws SmartException always, describing the unexpected response
     */
    private void commandError(String response, String cmd) throws SmartException
    {
        Object[] arguments = { cmd, response };
        String   text      = MessageFormat.format(LRes.getString("ERROR_RESPONSE_TO_CMD"), arguments);
        throw new SmartException(text);
    }





    private void _wait()
    {
        try
        {
            Thread.sleep(500);
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Manual harness: opens an RS232 connection, sends a few commands, prints the replies and
     * exits.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            log.debug("START");

            Connection connection =
                Connection.get("RS232:COM1:115200:N:8:1");

            String tx = "$*$!";
            String respone = connection.sendReceive(tx);
            System.out.println(tx + ": " + respone);
            connection.clearRx();
            
            

            tx = "$S";
            respone = connection.sendReceive(tx);
            System.out.println(tx + ": " + respone);

            String ule = "pippo";
            String uleHex = SmartUtil.bytesToHex(ule.getBytes()).substring(2);
            System.out.println(uleHex);

            // Two hex digits per character, printed as four uppercase hex digits, e.g. 5
            // characters give 10, "000A".
            int lenghtUle = ule.length()*2;
            String lenghtHex = StringUtils.leftPad(Integer.toHexString(lenghtUle).toUpperCase(),4,"0");
            System.out.println(lenghtHex);

            String OffsetMSB = "0000";

            String uleCmd = OffsetMSB+lenghtHex+uleHex;
            respone = connection.sendReceive(uleCmd);
            
            System.out.println(tx + ": " + respone);
            System.exit(0);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            // Runs even after an exception, so the JVM always exits here.
            System.exit(0);
        }
    }


}
