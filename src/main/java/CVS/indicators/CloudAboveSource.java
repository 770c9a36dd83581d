/*
 * Supplies the cloud component drawn where span A is at or above span B. Each high low stick runs
 * from span B up to span A, and bars where A is below B get NaN for both ends. Open, point and
 * close values go to the owner's value for the component index, and the series and symbol come
 * from the owner.
 */
package CVS.indicators;

import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;

import java.util.Objects;

class CloudAboveSource implements DataSetProvider {

    final IchimokuCloudIndicator owner;
    /**
     * This is the component index chosen by the owner's createSource.
     */
    private int index;

    public CloudAboveSource(IchimokuCloudIndicator owner, int index) {
        this.owner = Objects.requireNonNull(owner);
        this.index = index;
    }

    @Override
    public SeriesAccessor getSeries() {
        SeriesAccessor obj;
        obj = this.owner.getPriceSeries();

        return obj;
    }

    @Override
    public double getOpenValue(Object period) {
        return owner.getValue(index, period);
    }

    // Only defined where span A is at or above span B
    @Override
    public double getHighValue(Object period) {
        double spanA = owner.calcSenkouSpanA(period);

        // Double.compare ranks NaN above every number, so a NaN span A passes this test yet still
        // returns NaN. A NaN span B with a numeric span A fails it.
        if (Double.compare(spanA, owner.calcSenkouSpanB(period)) >= 0) {
            return spanA;
        } else {
            return Double.NaN;
        }

    }

    @Override
    public double getLowValue(Object period) {
        double spanA = owner.calcSenkouSpanA(period);
        double spanB = owner.calcSenkouSpanB(period);

        if (Double.compare(spanA, spanB) >= 0) {
            return spanB;
        } else {
            return Double.NaN;
        }

    }

    @Override
    public double getPointValue(Object period) {
        return owner.getValue(index, period);
    }

    @Override
    public double getCloseValue(Object period) {
        return owner.getValue(index, period);
    }

    @Override
    public char getSymbol() {
        return owner.getSymbol();
    }

}
