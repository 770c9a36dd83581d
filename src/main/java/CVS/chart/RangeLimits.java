/*
 * Holds a min and max pair that starts as NaN and goes back to NaN on reset; the constructor
 * argument is not stored.
 */
package CVS.chart;

public class RangeLimits {
    double min, max;

    protected RangeLimits(DrawGroup readOnly) {
        super();
        min = Double.NaN;
        max = Double.NaN;
    } // ()

    void reset() {
        min = Double.NaN;
        max = Double.NaN;
    } // reset()

    @Override
    public String toString() {
        return "min=" + min + " max=" + max;
    } // toString()

} // class
