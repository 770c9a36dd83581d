package CVS.orderentry3;

/**
 * Wrapper class around primitive array, giving read-only access to its contents.
 */
public class DoubleSeries {

    /**
     * Array with values.
     */
    private double[] values;


    /**
     * Constructor.
     *
     * @param arr Array with values.
     */
    DoubleSeries(double[] arr) {
        // The array is held, not copied, so later writes by the caller show through.
        values = arr;
    }


    /**
     * Returns size of wrapped array.
     * @return Size of wrapped array.
     */
    public int size() {
        return values.length;
    }

    
    /**
     * Gets item from wrapped array.
     *
     * @param ndx Array index.
     *
     * @return Item from array, or NaN if the index is out of range.
     */
    public double get(int ndx) {
        // No exception is thrown for a bad index: get(-1) and get(size()) both return NaN.
        if ((ndx < 0) || (ndx >= values.length)) {
            return Double.NaN;
        }
        return values[ndx];
    }

}
