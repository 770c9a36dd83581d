package CVS.pricing2;

/**
 * A pair of computed values: the first is the delta, the second the gamma. The default pair
 * holds zero for both.
 */
public class ValuePair {

    private final double first;
    private final double second;

    public ValuePair() {
        this(0.0d, 0.0d);
    }

    public ValuePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public double getFirst() {
        return first;
    }

    public double getSecond() {
        return second;
    }

    /**
     * The same as getFirst.
     */
    public double delta() {
        return first;
    }

    /**
     * The same as getSecond.
     */
    public double gamma() {
        return second;
    }

}
