/*
 * Tests the four bars ending at a point for a fixed arrangement of first values and closes.
 * Suffixes count down as the list index rises, and fewer than four bars never match.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class PeakReversalPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    public PeakReversalPattern(SeriesAccessor ss) {
        super(ss);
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
        // Bar 2 rises, and bar 1 falls while staying wholly above Cl2. Bar 0 falls, opens above
        // Op1 and closes strictly between Cl2 and Cl1.
        return
                Cl3 < Cl2 &&
                Cl2 > Op2 &&
                Op1 > Cl1 &&
                Cl1 > Cl2 &&
                Op0 > Cl0 &&
                Op0 > Op1 &&
                Cl0 < Cl1 &&
                Cl0 > Cl2;
    }

}
