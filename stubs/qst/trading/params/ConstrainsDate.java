// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Bounds of a Date parameter; either bound may be null, meaning none. */
public class ConstrainsDate {
    private final ValueDate minVal;
    private final ValueDate maxVal;

    public ConstrainsDate(ValueDate minVal, ValueDate maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public ValueDate minVal() {
        return minVal;
    }

    public ValueDate maxVal() {
        return maxVal;
    }
}
