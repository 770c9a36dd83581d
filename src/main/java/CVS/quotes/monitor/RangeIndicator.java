package CVS.quotes.monitor;

/**
 * The day's range of a quote for the pressure bar: high and low bound the bar, the marker (last
 * price) splits it, and the value (open price) is drawn as a triangle. Any of them may be NaN.
 */
class RangeIndicator {
    private final double max;
    private final double min;
    private final double value;
    private final double marker;

    RangeIndicator(double max, double min, double value, double marker) {
        this.max = max;
        this.min = min;
        this.value = value;
        this.marker = marker;
    }

    double getMax() {
        return max;
    }

    double getMin() {
        return min;
    }

    double getValue() {
        return value;
    }

    double getMarker() {
        return marker;
    }
}
