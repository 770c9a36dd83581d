package CVS.historicalprices;

/**
 * Low, high, open and close prices of one period, as drawn by RangeBar. NaN marks a missing value.
 */
class PriceRange {
    private final double low;
    private final double high;
    private final double open;
    private final double close;

    public PriceRange(double low, double high, double open, double close) {
        this.low = low;
        this.high = high;
        this.open = open;
        this.close = close;
    }

    public double getLow() {
        return low;
    }

    public double getHigh() {
        return high;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }
}
