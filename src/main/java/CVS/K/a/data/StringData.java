/*
 * Holds a STRING-typed value and prints it, or the text "null" when it is null.
 */
package CVS.K.a.data;

import CVS.K.algo.InputType;
import CVS.K.algo.Value2;

public class StringData extends Value2 {
    public StringData(String v) {
        super(InputType.STRING);
        setValue(v);
    }


    public String toString() {
        String result = null;
        String v = (String)getValue();
        if ( v != null )
            result = v.toString();
        else
            result = "null";

        return result;
    }
}
