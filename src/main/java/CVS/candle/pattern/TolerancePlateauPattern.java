/*
 * Tests the four bars ending at a point for a fixed arrangement of first values and closes. The
 * tolerance both sets a minimum drop and bounds how closely two bars must match.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class TolerancePlateauPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private double tolerance;

    public TolerancePlateauPattern(SeriesAccessor ss) {
        super(ss);
        tolerance = 0;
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
        // Bar 2 falls, and bar 1 rises but closes more than the tolerance below Cl2. Bar 0 rises
        // again, with its open and close each within the tolerance of bar 1's, and closes under
        // Cl2.
        return 
            Cl3 > Cl2 &&
            Op2 > Cl2 &&
            Cl1 > Op1 &&
            Cl2 > Cl1 &&
            (Cl2 - Cl1) > tolerance &&
            Cl0 > Op0 &&
            (Math.abs((Cl1 - Cl0)) <= tolerance) &&
            (Math.abs((Op1 - Op0)) <= tolerance) &&
            Cl2 > Cl0;
    }

}
