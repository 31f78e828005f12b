package it.smart.hhr.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Configurazione di un device: la lista dei suoi parametri
 */
public class Configuration
{
    /**
     * The setter stores the caller's list itself, so later changes the caller makes to it show
     * here.
     */
    private List parameterList = new ArrayList();

    public List getParameterList()
    {
        return parameterList;
    }

    public void setParameterList(List parameterList)
    {
        this.parameterList = parameterList;
    }

    /**
     * Il parametro con quel codice, null se non c'e'
     */
    public Parameter getParameterByCode(String code)
    {
        // Returns the first match in list order; a null code finds nothing.
        for (Iterator it = parameterList.iterator(); it.hasNext();)
        {
            Parameter p = (Parameter) it.next();
            if (p.getCode().equals(code))
                return p;
        }
        return null;
    }
}
