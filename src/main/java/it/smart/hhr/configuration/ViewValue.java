package it.smart.hhr.configuration;

/**
 * Un valore e il testo che lo mostra; due ViewValue sono uguali quando i valori sono uguali.
 */
public class ViewValue
{
    private String value;
    private String text;

    public ViewValue(String value, String text)
    {
        this.value = value;
        this.text = text;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public boolean equals(Object o)
    {
        // String.valueOf lets null values compare without throwing; the text takes no part in
        // equality.
        return o instanceof ViewValue && String.valueOf(value).equals(String.valueOf(((ViewValue) o).value));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(value).hashCode();
    }

    @Override
    public String toString()
    {
        // Lists and combo boxes show this text, not the value.
        return text;
    }
}
