/*
 * Immutable pair of a delivery period and a price, one per curve point; PriceMatrix.getValue
 * matches on the period and returns the value.
 */
package CVS.chart.export;

class Sample {
    private final DeliveryPeriod period;
    private final double value;

    public Sample(DeliveryPeriod period, double value) {
        this.period = period;
        this.value = value;
    }

    public DeliveryPeriod getPeriod() {
        return this.period;
    }

    public double getValue() {
        return this.value;
    }
}
