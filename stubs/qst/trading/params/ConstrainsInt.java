// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Bounds of a Int parameter; either bound may be null, meaning none. */
public class ConstrainsInt {
    private final ValueInt minVal;
    private final ValueInt maxVal;

    public ConstrainsInt(ValueInt minVal, ValueInt maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public ValueInt minVal() {
        return minVal;
    }

    public ValueInt maxVal() {
        return maxVal;
    }
}
