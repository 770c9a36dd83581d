package CVS.whatif.plotter;

/**
 * An immutable whole-number level between a minimum and a maximum, such as the chart's line
 * style level that the spinner wheel steps through.
 */
class StyleLevel {
    private final int value;
    private final int minimum;
    private final int maximum;

    StyleLevel(int value, int minimum, int maximum) {
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public int getValue() {
        return value;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }
}
