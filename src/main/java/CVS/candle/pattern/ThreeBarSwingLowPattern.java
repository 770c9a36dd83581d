/*
 * Tests the three bars ending at a point for a fixed arrangement of first values and closes, with
 * a tolerance on the body of the bar that supplies Op0 and Cl0 (bars.get(2)).
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThreeBarSwingLowPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private double tolerance;

    public ThreeBarSwingLowPattern(SeriesAccessor ss) {
        super(ss);
        tolerance = 0;
    }

    public void setTolerance(double tol) {
        tolerance = tol;
    }

    @Override
    public int barCount() {
        return 2;
    }

    @Override
    public boolean matches(Object pt) {
        ObjectListView bars = series.toScreenPoint(pt, 3);
        if (bars.size() < 3) {
            return false;
        }
        double Op0 = firstValueFn.value(bars.get(2));
        double Op1 = firstValueFn.value(bars.get(1));
        double Cl0 = priceFn.value(bars.get(2));
        double Cl1 = priceFn.value(bars.get(1));
        double Cl2 = priceFn.value(bars.get(0));
        // Bars 1 and 0 both fall, and Op1 > Op0 with Cl1 < Cl0 puts bar 0's body strictly inside
        // bar 1's. Bar 0's drop must exceed the tolerance, which at zero only requires a falling
        // bar.
        return
                Cl2 > Cl1 &&
                        Op1 > Cl1 &&
                        Op0 > Cl0 &&
                        Op1 > Op0 &&
                        Cl1 < Cl0 &&
                        (Op0 - Cl0) > tolerance;
    }

}
