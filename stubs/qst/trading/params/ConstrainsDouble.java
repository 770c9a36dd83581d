// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Bounds of a Double parameter; either bound may be null, meaning none. */
public class ConstrainsDouble {
    private final ValueDouble minVal;
    private final ValueDouble maxVal;

    public ConstrainsDouble(ValueDouble minVal, ValueDouble maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public ValueDouble minVal() {
        return minVal;
    }

    public ValueDouble maxVal() {
        return maxVal;
    }
}
