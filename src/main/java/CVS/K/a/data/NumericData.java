/*
 * Holds a NUMERIC-typed value as a Double, built from an int, a double or parsed text, and reads
 * it back as a rounded int, a double or a string.
 */
package CVS.K.a.data;

import CVS.K.algo.InputType;
import CVS.K.algo.Value2;
import CVS.util.ErrorReporter;

public class NumericData extends Value2 {
    private String text;


    public NumericData(int value) {
        super(InputType.NUMERIC);
        setValue( new Double(value) );
    }


    public NumericData(double value) {
        super(InputType.NUMERIC);
        setValue( new Double(value) );
    }


    public NumericData(String text) {
        super(InputType.NUMERIC);

        this.text = text;
        // Starts at NaN so a failed parse still stores a Double; for "abc" the value is NaN and
        // toString prints "NaN", not the text.
        double d = Double.NaN;
        try {
            d = Double.parseDouble(text);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ALGO - create numeric data based on: "+text);
        }

        setValue( new Double(d) );
    }


    public int getIntValue() {
        Double v = (Double)getValue();
        // Rounds half up, so 2.5 gives 3 and -2.5 gives -2; NaN rounds to 0, and results beyond
        // the int range wrap in the narrowing cast.
        if ( v != null )
            return (int)Math.round(v.doubleValue());
        return 0;
    }


    public double getDoubleValue() {
        Double v = (Double)getValue();
        if ( v != null )
            return v.doubleValue();
        return Double.NaN;
    }


    public String toString() {
        String result = null;
        Double v = (Double)getValue();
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
