/*
 * Tests the four bars ending at a point for a fixed arrangement of first values and closes. It has
 * no tuning settings, and fewer than four bars never match.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class HigherLowPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    public HigherLowPattern(SeriesAccessor ss) {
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
        // Bars 2 and 1 both fall, and bar 1 opens below Cl2. Bar 0 rises from inside bar 1's body
        // (Cl1 < Op0 < Op1) and closes between Op1 and Cl2.
        return 
            Cl3 > Cl2 &&
            Op2 > Cl2 &&
            Op1 > Cl1 &&
            Cl2 > Op1 &&
            Cl0 > Op0 &&
            Op0 < Op1 &&
            Op0 > Cl1 &&
            Cl0 > Op1 &&
            Cl0 < Cl2;
    }

}
