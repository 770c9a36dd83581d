// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** A chart resolution: a unit and how many of it make one bar. */
public class Resolution {
    private final EResolutionType type;
    private final int range;

    public Resolution(EResolutionType type, int range) {
        this.type = type;
        this.range = range;
    }

    public EResolutionType type() {
        return type;
    }

    public int range() {
        return range;
    }

    @Override
    public String toString() {
        return range + " " + type;
    }
}
