/*
 * Tests whether the four bars ending at a point form a fixed shape, reading each bar's first
 * value, close, low and high through the value functions held in fields. Variable suffixes count
 * down as the list index rises, so bars.get(3) gives Op0 and Cl0 and bars.get(0) gives only Cl3.
 * Fewer than four bars never match, and the tolerance is the only setting the test reads.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FlatBottomPattern2 extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private LowPrice lowFn = new LowPrice();

    private HighPrice highFn = new HighPrice();

    private double tolerance;

    private double maxDelta;

    public FlatBottomPattern2(SeriesAccessor ss) {
        super(ss);
        tolerance = 0;
        maxDelta = 0;
    }

    public void setTolerance(double tol) {
        tolerance = tol;
    }

    @Override
    public int barCount() {
        return 3;
    }

    @Override
    public boolean matches(Object pt) {
        ObjectListView bars = series.toScreenPoint(pt, 4);
        if (bars.size() < 4) {
            return false;
        }
        double Op0 = firstValueFn.value(bars.get(3));
        double Op1 = firstValueFn.value(bars.get(2));
        double Op2 = firstValueFn.value(bars.get(1));
        double Cl0 = priceFn.value(bars.get(3));
        double Cl1 = priceFn.value(bars.get(2));
        double Cl2 = priceFn.value(bars.get(1));
        double Cl3 = priceFn.value(bars.get(0));
        double Low1 = lowFn.value(bars.get(2));
        double High2 = highFn.value(bars.get(1));
        // Bar 2 must rise and bar 1's low must sit above bar 2's high. Bar 1's body must exceed
        // the tolerance yet stay under half of bar 2's body; for example, bar 2 going from 10 to
        // 14 caps bar 1's body at 2.
        return
                Cl3 < Cl2 &&
                Cl2 > Op2 &&
                Low1 > High2 &&
                (Math.abs((Cl1 - Op1)) > tolerance) &&
                (Math.abs((Cl1 - Op1)) < ((Cl2 - Op2) / 2)) &&
                Op0 > Cl0 &&
                Cl2 > Cl0 &&
                Op2 < Cl0;
    }

}
