// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Bounds of a Price parameter; either bound may be null, meaning none. */
public class ConstrainsPrice {
    private final ValuePrice minVal;
    private final ValuePrice maxVal;

    public ConstrainsPrice(ValuePrice minVal, ValuePrice maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public ValuePrice minVal() {
        return minVal;
    }

    public ValuePrice maxVal() {
        return maxVal;
    }
}
