/*
 * Holds an INT-typed value built from an int or parsed from text, and reads it back as a primitive
 * or a string.
 */
package CVS.K.a.data;

import CVS.K.algo.InputType;
import CVS.K.algo.Value2;
import CVS.util.ErrorReporter;

public class IntData extends Value2 {
    private String text;


    public IntData(int value) {
        super(InputType.INT);
        setValue( new Integer(value) );
    }


    public IntData(String text) {
        super(InputType.INT);

        this.text = text;
        Integer i = null;
        // A null or unparsable text such as "12x" throws here; the error is reported and the value
        // stays null, so getIntValue returns 0 and toString returns "12x".
        try {
            int v = Integer.parseInt(text);
            i = v;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ALGO - create int data based on: "+text);
        }

        setValue(i);
    }


    public int getIntValue() {
        Integer v = (Integer)getValue();
        if ( v != null )
            return v.intValue();
        return 0;
    }


    public String toString() {
        String result = null;
        Integer v = (Integer)getValue();
        if ( v != null )
            result = v.toString();
        else
        if ( text != null )
            result = text;
        else
            result = "null";

        return result;
    }
}
