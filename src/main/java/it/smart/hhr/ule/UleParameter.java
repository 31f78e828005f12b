/*
 * Holds one ULE template parameter (name, type, range, list, size, values) as a bean that fires
 * "value" changes to listeners. It also holds static helpers for ULE text. readListUleParameter
 * builds parameters from "$Declare" lines. getListForView and actualValueToViewValueList turn a
 * stored value into ViewValue entries for editing, and viewValueToActualValue joins them back.
 * readUle decodes the device's hex reply, and getUleCmdList strips comments and splits template
 * text into "$U" write commands. normalize and denormalize convert between \xNN tokens and
 * readable escapes.
 */
package it.smart.hhr.ule;

import com.jgoodies.binding.beans.Model;

import it.smart.hhr.configuration.HexTextField;
import it.smart.hhr.configuration.ViewValue;
import it.smart.util.FileUtil;
import it.smart.util.LRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UleParameter extends Model
{
    /**
     * Type names compared case-insensitively by isType against the declared type.
     */
    public static final String ULE_INTEGER   = "Integer";
    public static final String ULE_STRING    = "String";
    public static final String ULE_ENUM      = "Enum";
    public static final String ULE_BOOLEAN   = "Boolean";
    public static final String ULE_CHAR      = "Char";
    public static final String ULE_ARRAYOFCHAR      = "ArrayOfChar";
    public static final String ULE_TXORDER      = "TxOrder";
    
    private String actualValue = "";
    private String defaultValue  = "";
    private String    name       = "";
    private String    label      = "";
    private String    tip        = "";
    private String    valueList  = "";
    private String    type       = "";
    private int       min        = 0;
    /**
     * For TxOrder this is also the length that values are right-padded to with "0".
     */
    private int       max        = Integer.MAX_VALUE;
    private String deviceValue = "";
    /**
     * Kept as text; for TxOrder it is parsed as an int in getListForView, so it must be numeric
     * there.
     */
    private String size = "";

    public UleParameter()
    {
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * The label doubles as resource key; a missing resource falls back to the label itself.
     */
    public String getNameLang()
    {
        return LRes.getString(getLabel(), getLabel());
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Case-insensitive; the argument must be non-null.
     */
    public boolean isType(String _type)
    {
        return _type.equalsIgnoreCase(type);
    }

    public int getMin()
    {
        return min;
    }

    public void setMin(int min)
    {
        this.min = min;
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    public String getActualValue()
    {
        return actualValue;
    }

    public void setActualValue(String value)
    {
        // TxOrder values are right-padded with "0" up to max, e.g. max 4 turns "21" into "2100".
        if (isType(ULE_TXORDER))
        {
            value = StringUtils.rightPad(value, getMax(), "0");
        }
        actualValue = value;
        // Old value is null, so listeners are always notified; setDeviceValue fires the same
        // "value" property.
        firePropertyChange("value", null, actualValue);
    }

    public void setActualValue(Integer value)
    {
        // The Integer must be non-null.
        setActualValue(value.toString());
    }

 
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTip()
    {
        return tip;
    }

    public void setTip(String tip)
    {
        this.tip = tip;
    }

    public String getTipLang()
    {
        return LRes.getString(getTip(), getTip());
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String value)
    {
        if (isType(ULE_TXORDER))
        {
            value = StringUtils.rightPad(value, getMax(), "0");
        }

        defaultValue = value;
    }

    /**
     * @return Returns the deviceValue.
     */
    public String getDeviceValue()
    {
        return deviceValue;
    }

    /**
     * @param deviceValue The deviceValue to set.
     */
    public void setDeviceValue(String deviceValue)
    {
        this.deviceValue = deviceValue;
        firePropertyChange("value", null, this.deviceValue);
    }

    @Override
    public String toString()
    {
        String v = name + " name,  ";
        v += label + "label,  ";
        v += tip + " tip, ";
        v += type + " type, ";
        v += min + " min, ";
        v += max + " max ";
        return v;
    }

    public String getValueList()
    {
        return this.valueList;
    }

    public void setValueList(String valueList)
    {
        this.valueList = valueList;
    }

    /**
     * Enum gives one entry per comma-separated item, valued "0", "1" and so on by index. TxOrder
     * gives entries "1" to size labelled "Field n". Char and ArrayOfChar give the 0 to 255 list,
     * each value upper-cased, left-padded to two characters and prefixed "\x", e.g. "a" becomes
     * "\x0A". Other types get an empty list.
     */
    public List getListForView()
    {
        List list = new ArrayList();

       if (isType(ULE_ENUM))
        {
            String[] values = StringUtils.split(valueList, ",");
            for (int i = 0; i < values.length; i++)
            {
                ViewValue vv =
                    new ViewValue(i + "",
                                  LRes.getString(values[i].trim(), values[i].trim()));
                list.add(vv);
            }
       }
        else if (isType(ULE_TXORDER))
        {
            int size = Integer.parseInt(getSize());
            for (int i=1; i<=size; i++)
            {
                   ViewValue vv =
                        new ViewValue(i+"",
                                      LRes.getString("AdvancedFormatting.field.label","Field")+" "+i);
                    list.add(vv);
            }
        }
        else if (isType(ULE_CHAR) || isType(ULE_ARRAYOFCHAR) )
        {
	        List listViewValue = HexTextField.getViewValueList(0,255);

	        for (Iterator it = listViewValue.iterator(); it.hasNext();)
	        {
	            ViewValue elem = (ViewValue) it.next();
	            String h = elem.getValue().toUpperCase();
	            h = "\\x"+StringUtils.leftPad(h,2,"0");
	            elem.setValue(h);
	            list.add(elem);
			}
        }
        
        
        return list;

    }

    public List actualValueToViewValueList()
    {
        String value = getActualValue();
        return actualValueToViewValueList(value);
    }
    /**
     * convert value to List of ViewValue Object
     * @param value
     * @return
     */
    private List actualValueToViewValueList(String value)
    {
        List viewValues = new ArrayList();
        List listForView = getListForView();

        if (isType(ULE_ENUM))
        {
            ViewValue vv = new ViewValue(value, "");
            int index = listForView.indexOf(vv);
            if (index >= 0)
            {
                vv = (ViewValue) listForView.get(index);
                viewValues.add(vv);
            }
        }
        else if (isType(ULE_TXORDER))
        {
        	for (int i = 0; i < value.length(); i++)
        	{
	            String v = value.substring(i, i+1);
	            ViewValue vv = new ViewValue(v, "");
	            int index = listForView.indexOf(vv);
	            if (index >= 0)
	            {
	                vv = (ViewValue) listForView.get(index);
	                viewValues.add(vv);
	            }
				
			}
        }
        else
        {
            // Other types are read as 4-char tokens such as "\x41"; a tail shorter than 4 is
            // skipped.
            if (value.length() < 4)
                return viewValues;

            // For "\x41\x42" (length 8) tokens are read at offsets 0 and 4.
            for (int i = 0; i + 4 <= value.length(); i+=4)
            {
                String v = value.substring(i, i+4);
                ViewValue vv = new ViewValue(v, "");
                int index = listForView.indexOf(vv);
                if (index >= 0)
                {
                    vv = (ViewValue) listForView.get(index);
                    viewValues.add(vv);
                }
            }
        }
        return viewValues;
    }

    /**
     * reconstruct the actual value on the basis of the viewValues List
     * @param viewValues
     * @return
     */
    public String viewValueToActualValue(List viewValues)
    {
        if (viewValues == null)
            viewValues = new ArrayList();

        String valueFormat = "";
        for (int i = 0; i < viewValues.size(); i++)
        {
            ViewValue vv = (ViewValue) viewValues.get(i);
            valueFormat += vv.getValue();
        }
        return valueFormat;
    }

    private ViewValue getViewValue(String value, List list)
    {

        // The text is the entries' string forms joined with spaces.
        String text = StringUtils.join(list.iterator(), " ");

        return new ViewValue(value, text);
    }

    /**
     * get actual ViewValue Object
     * @return
     */
    public ViewValue getActualViewValue()
    {
        return getViewValue(getActualValue(),
                actualValueToViewValueList(getActualValue()));
    }

    /**
     * @return the size
     */
    public String getSize()
    {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size)
    {
        this.size = size;
    }
    
	/**
	 * Maps token text without its backslash (uppercase hex) to a backslash escape; normalize and
	 * denormalize share it.
	 */
	static private Map escapeMap = new HashMap();
	static
	{
		escapeMap.put("x07","\\a");
		escapeMap.put("x08","\\b");
		escapeMap.put("x0C","\\f");
		escapeMap.put("x0A","\\n");
		escapeMap.put("x0D","\\r");
		escapeMap.put("x09","\\t");
		escapeMap.put("x22","\\\"");
		escapeMap.put("x5C","\\\\");
		escapeMap.put("x00","\\0");
	}

    /**
     * Turns a sequence of \xNN tokens into readable text, using escapes where known.
     */
    static public String normalize(String arrayOfChar)
    {
    	// Splitting on backslashes yields tokens like "x41", parsed as hex from the second
    	// character. Known keys become escapes, codes 32 to 126 become the character, and the rest
    	// stay as "\" plus the token. For example "\x41\x0A\x01" gives "A\n\x01". Lowercase "x0a"
    	// misses the map and stays "\x0a". A non-hex token throws NumberFormatException.
    	StringBuffer sb = new StringBuffer();
    	
        String[] ar = StringUtils.split(arrayOfChar, "\\");
        for (int i = 0; i < ar.length; i++)
        {
            String token = ar[i];
            int ia = Integer.parseInt(token.substring(1), 16);
            String escape = (String)escapeMap.get(token);
            if (escape != null)
            {
            	sb.append(escape);
            }
            else if (32 <= ia && ia <= 126)
            {
                String cs = new Character((char) ia).toString();
                sb.append(cs);
            }
            else
            {
            	sb.append("\\").append(token);
            }
        }
    	return sb.toString();
	}
    
    /**
     * Replaces known escapes with their \xNN form.
     */
    static public String denormalize(String arrayOfChar)
    {
        // Reverses normalize for mapped escapes only, replacing each escape text with a backslash
        // plus its key; printable characters are left as they are.
        for (Iterator it = escapeMap.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			String value = (String) escapeMap.get(key);
			arrayOfChar = StringUtils.replace(arrayOfChar,value,"\\"+key);
		}
    	return arrayOfChar;
	}

    /**
     * Decodes a hex string into text, stopping at the first FF byte.
     */
    static public String readUle(String ule)
        throws Exception
    {
        StringBuffer sb = new StringBuffer(1024);

        StringBuffer sbaos = new StringBuffer(1024);
        
        // Reads two hex digits at a time and stops at "FF"; an odd trailing digit is ignored.
        // "4142FF43" gives "AB".
        for (int j = 0; j < ((ule.length()) - 1); j = j + 2)
        {
            String ch = ule.substring(j, j + 2);
            if (ch.equalsIgnoreCase("FF"))
                break;
            int ci = Integer.parseInt("" + ch, 16);
            String cs = new Character((char) ci).toString();
            sb.append(cs);
        }

        return sb.toString();
    }

    /**
     * Each line is cut at its first ";" and then its first "#", then trimmed. A line starting with
     * either sign is dropped, and kept lines end in "\n", so newlines count as characters in later
     * commands. Empty lines vanish in split, while whitespace-only lines remain as "\n".
     */
    public static String stripComment(String ule)
	{
	    String[] linee = StringUtils.split(ule, "\n");
	    
	    StringBuffer sb = new StringBuffer();
	    List paramList = new ArrayList();
	    for (int i = 0; i < linee.length; i++)
	    {
	        String string = linee[i];
	        String cmd = stripComment(string,";");
	        cmd = stripComment(cmd,"#");
	        if (cmd != null)
	            sb.append(cmd).append("\n");
	    }
	    return sb.toString();
	}

    /**
     * Returns null when the comment sign is at index 0 or the input is null.
     */
    private static String stripComment(String string, String comment)
	{
	    String ret = null;
	    if (string == null)
	        return ret;
	        
	    int index = string.indexOf(comment);
	    if (index == -1)
	        ret = string.trim();
	    else if (index > 0)
	        ret = string.substring(0, index).trim();
	    
	    return ret;
	}

    /**
     * Builds "$U" plus four-digit uppercase hex address, four-digit length and two hex digits per
     * character of the first maxlen characters. For "AB" at address 8 with maxlen 32 the result is
     * "$U000800024142". A character above 0xFF adds more than two digits.
     */
    private static String getUleCmd(String ule, int addr, int maxlen)
    {
        String cmd ="$U";
        
        
        if (ule.length() < maxlen)
            maxlen = ule.length();
        
        //Leading zeroes with 4 total characters length, i.e. you would write 0x0040 as 0040 in hex!!
        cmd += StringUtils.leftPad(Integer.toHexString(addr),4,"0").toUpperCase();
        cmd += StringUtils.leftPad(Integer.toHexString(maxlen),4,"0").toUpperCase();
        for (int i = 0; i < maxlen; i++)
        {
        	char c = ule.charAt(i);    
            String h = Integer.toHexString(c);
            h = StringUtils.leftPad(h,2,"0").toUpperCase();
            cmd += h;
        }
        return cmd;
    }

    /**
     * Splits the ULE text into $U write commands: a first chunk of 8 chars, then chunks of 32.
     */
    public static List getUleCmdList(String ule)
    {
    	// Lengths and addresses are counted on the comment-stripped text.
    	ule = stripComment(ule);

    	List cmdList = new ArrayList();

    	
    	int addr = 0;
    	
    	// Chunks go 8 characters at address 0, then 32 at 8, 40, 72 and so on. For 50 characters:
    	// (0, 8), (8, 32), (40, 10). Empty text still gives one command with length "0000".
    	int len = 8;
    	String cmd = getUleCmd(ule,addr,len);
    	cmdList.add(cmd);
    	addr+=len;
    	if (ule.length() > len)
    	{
    		ule = ule.substring(len);    			
    		len = 32;
    		while (true)
    		{
		    	cmd = getUleCmd(ule,addr,len);
		    	addr+=len;
		    	cmdList.add(cmd);
		    	if (ule.length() <= len)
		    		break;
		    	ule = ule.substring(len);    			
	    	}
    	}
    	return cmdList;
    }

    /**
     * Each line containing "$Declare" is split on "$" from that point into key=value segments.
     * Missing keys give null. A missing or non-numeric min or max keeps 0 or Integer.MAX_VALUE,
     * since parseInt throws NumberFormatException. Actual and device values start from the padded
     * default.
     */
    public static List<UleParameter> readListUleParameter(String template)
	{
	    String[] linee = StringUtils.split(template, "\n");
	    
	    List<UleParameter> paramList = new ArrayList<UleParameter>();
	    for (int i = 0; i < linee.length; i++)
	    {
	        String string = linee[i];
	        int iDeclare = string.indexOf("$Declare");
	        if (iDeclare >= 0)
	        {
	            System.out.println("---------");
	            String s = string.substring(iDeclare);
    	        String[] sa = StringUtils.split(s,"$");
                UleParameter pa = new UleParameter();
                pa.setName(getDeclareValue("name", sa));
                pa.setType(getDeclareValue("type", sa));
                pa.setLabel(getDeclareValue("label", sa));
                try
                {
                    pa.setMin(Integer.parseInt(getDeclareValue("min", sa)));
                }
                catch (NumberFormatException ex)
                {
                }
                try
                {
                    pa.setMax(Integer.parseInt(getDeclareValue("max", sa)));
                }
                catch (NumberFormatException ex)
                {
                }
                pa.setSize(getDeclareValue("size", sa));

                pa.setTip(getDeclareValue("tip", sa));
                pa.setValueList(getDeclareValue("list", sa));
                
                String defaultValue = getDeclareValue("default", sa);
                pa.setDefaultValue(defaultValue);
                pa.setActualValue(pa.getDefaultValue());
                pa.setDeviceValue(pa.getDefaultValue());

    	        paramList .add(pa);
	        }
	    }
	    return paramList;
	}

    /**
     * Returns the trimmed text after the first "=" of the first segment starting with the name.
     * Without "=" the whole segment comes back trimmed, and no match gives null.
     */
    private static String getDeclareValue(String name, String[] sa)
    {
        String ret = null;
        for (int i = 0; i < sa.length; i++)
        {
            String l = sa[i];
            if (l.startsWith(name))
            {
                return
                (l.substring(l.indexOf("=")+1).trim());
            }
        }
        return ret;
    }
    

    /**
     * Manual harness: parses a template file read from a fixed path and prints normalize of a
     * sample token string.
     */
    public static void main(String[] args)
        throws Exception
    {
        String file ="C:\\j\\Acme\\Aladdin\\src\\resource\\ConfigRepository\\VANGOGH D100_1.0.0-00\\template.ule.txt";
        String template = FileUtil.readFully(file);
        
        List<UleParameter> paramList = readListUleParameter(template);
        
        String arrayOfChar = "\\x00\\x41\\x07\\x08\\x0C\\x0A\\x0D\\x09\\x22\\x5C\\x00\\x42\\x02\\x01";
        String s = normalize(arrayOfChar);
        System.out.println(s);
        
        
        
	}
}
