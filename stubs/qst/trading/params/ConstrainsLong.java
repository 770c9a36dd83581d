// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Bounds of a Long parameter; either bound may be null, meaning none. */
public class ConstrainsLong {
    private final ValueLong minVal;
    private final ValueLong maxVal;

    public ConstrainsLong(ValueLong minVal, ValueLong maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public ValueLong minVal() {
        return minVal;
    }

    public ValueLong maxVal() {
        return maxVal;
    }
}
