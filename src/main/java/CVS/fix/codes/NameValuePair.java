/*
 * Holds one tag and value pair and renders it as "tag=value" text. Dates are printed through
 * FixDateParser's formatter, Booleans as Y or N, and every other value through its own toString.
 */
package CVS.fix.codes;

import java.io.Serializable;
import java.util.Date;

public class NameValuePair implements Serializable
{
	private FixTag tag;
    private Object value;

    public NameValuePair(String tag, String value)
    {
        // The tag is resolved here by FixTag.fromValue, so what a string that matches no tag gives
        // depends on that method.
        this.tag = FixTag.fromValue(tag);
        this.value = value;
    }

    public NameValuePair(FixTag tag, String value)
    {
        this.tag = tag;
        this.value = value;
    }

    public NameValuePair(FixTag tag, Object value)
    {
        this.tag = tag;
        this.value = value;
    }

    public void setValue(String value){
        this.value = value;
    }

    public FixTag getTag() {
        return tag;
    }

    /**
     * Calls toString on the tag directly, so a pair built with a null tag throws
     * NullPointerException here.
     */
    public String getTagString() {
        return tag.toString();
    }

    public String getValueString() {
        if(value == null)
            return null;
        return value.toString();
    }

    public String toString()
    {
    	// The type checks run in order: a Date value, then a Boolean, then anything else. A null
    	// value prints as "tag=null", and Boolean true prints as the tag followed by "=Y".
    	String toString = "";
        
        if(value instanceof Date)
            toString = tag + "=" + FixDateParser.formatter.format((Date) value);
        else if(value instanceof Boolean)
            toString = tag + "=" + ((Boolean) value ? "Y" : "N");
        else
            toString = tag + "=" + value;
        
        return toString;
    }
}
