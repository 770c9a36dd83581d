/*
 * Tests the one bar at a point: it must rise by an amount within configured limits, and both its
 * wicks must be longer than that rise.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThresholdBreakoutPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private HighPrice highFn = new HighPrice();

    private LowPrice lowFn = new LowPrice();

    private double minDelta;

    private double maxDelta;

    public ThresholdBreakoutPattern(SeriesAccessor ss) {
        super(ss);
        minDelta = 0;
        maxDelta = 0;
    }

    public void setMinDelta(double d) {
        minDelta = d;
    }

    public void setMaxDelta(double d) {
        maxDelta = d;
    }

    @Override
    public int barCount() {
        return 1;
    }

    @Override
    public boolean matches(Object pt) {
        ObjectListView bars = series.toScreenPoint(pt, 1);
        if (bars.size() < 1) {
            return false;
        }
        double Op0 = firstValueFn.value(bars.get(0));
        double Cl0 = priceFn.value(bars.get(0));
        double H0 = highFn.value(bars.get(0));
        double L0 = lowFn.value(bars.get(0));
        double delta = Cl0 - Op0;
        boolean G1 = Cl0 > Op0;
        boolean G3 = delta > minDelta;
        // With both limits at their default of zero, delta > 0 and delta <= 0 cannot both hold, so
        // nothing matches until setMaxDelta is called.
        boolean G2 = delta <= maxDelta;
        // For example, open 10, close 11, high 12.5 and low 8.5 give wicks of 1.5 each, both
        // longer than the rise of 1.
        boolean G4 = (H0 - Cl0) > delta;
        boolean G5 = (Op0 - L0) > delta;
        return (G1 && G2 && G3 && G4 && G5);
    }

}
