// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Bounds of a Currency parameter; either bound may be null, meaning none. */
public class ConstrainsCurrency {
    private final ValueCurrency minVal;
    private final ValueCurrency maxVal;

    public ConstrainsCurrency(ValueCurrency minVal, ValueCurrency maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public ValueCurrency minVal() {
        return minVal;
    }

    public ValueCurrency maxVal() {
        return maxVal;
    }
}
