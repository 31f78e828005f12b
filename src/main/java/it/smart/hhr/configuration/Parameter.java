/*
 * Holds one device configuration parameter: its code, the value being edited, the value last read
 * from or written to the device, and an interface flag. Bound views are told of value changes
 * through the JGoodies Model; changes to the code and the flag fire nothing.
 */
package it.smart.hhr.configuration;

import com.jgoodies.binding.beans.Model;

/**
 * Parametro di configurazione: codice, valore attuale (quello in modifica) e valore letto dal
 * device
 */
public class Parameter extends Model
{
    private String  code           = "";
    private String  actualValue    = "";
    private String  deviceValue    = "";
    private boolean interfaceParam = false;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getActualValue()
    {
        return actualValue;
    }

    public void setActualValue(String value)
    {
        actualValue = value;
        // Both value setters fire the same "value" property with a null old value, so bound views
        // refresh on every call, even when the text is unchanged.
        firePropertyChange("value", null, actualValue);
    }

    public String getDeviceValue()
    {
        return deviceValue;
    }

    public void setDeviceValue(String deviceValue)
    {
        this.deviceValue = deviceValue;
        firePropertyChange("value", null, this.deviceValue);
    }

    public boolean isInterfaceParam()
    {
        return interfaceParam;
    }

    public void setInterfaceParam(boolean interfaceParam)
    {
        this.interfaceParam = interfaceParam;
    }
}
