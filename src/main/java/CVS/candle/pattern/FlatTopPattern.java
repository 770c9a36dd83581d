/*
 * Checks the four bars ending at a point for a fixed arrangement of first values, closes, highs
 * and lows, where a tolerance decides how flat one bar's body may be. Suffixes count down as the
 * list index rises, so Op0 and Cl0 come from bars.get(3) and Cl3 from bars.get(0).
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FlatTopPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private HighPrice highFn = new HighPrice();

    private LowPrice lowFn = new LowPrice();

    private double tolerance;

    public FlatTopPattern(SeriesAccessor ss) {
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
        double High1 = highFn.value(bars.get(2));
        double Low1 = lowFn.value(bars.get(2));
        double High2 = highFn.value(bars.get(1));
        // With the default tolerance of zero, bar 1 must open exactly at its close yet have a
        // nonzero high-low range. It must also lie wholly above the rising bar 2, whose close is
        // above both Cl3 and Cl0.
        return 
            Cl3 < Cl2 &&
            Cl2 > Op2 &&
            Low1 > High2 &&
            (Math.abs((Op1 - Cl1)) <= tolerance) &&
            Math.abs(High1 - Low1) > tolerance &&
            (Op0 > Cl0) &&
            Cl2 > Cl0 &&
            Op2 < Cl0;
    }

}
