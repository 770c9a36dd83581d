/*
 * Matches a six-bar shape at a point: one falling bar, then three climbing bars whose bodies fit
 * inside its high-low range, then a falling bar that closes below it. Every comparison is strict
 * except Op0 <= Cl1, and fewer than six bars reject the point.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class HeadAndShouldersPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private HighPrice highFn = new HighPrice();

    private LowPrice lowFn = new LowPrice();

    public HeadAndShouldersPattern(SeriesAccessor ss) {
        super(ss);
    }

    @Override
    public int barCount() {
        return 5;
    }

    @Override
    public boolean matches(Object pt) {
        ObjectListView bars = series.toScreenPoint(pt, 6);
        if (bars.size() < 6) {
            return false;
        }
        double Op0 = firstValueFn.value(bars.get(5));
        double Cl0 = priceFn.value(bars.get(5));
        double Op1 = firstValueFn.value(bars.get(4));
        double Cl1 = priceFn.value(bars.get(4));
        double Op2 = firstValueFn.value(bars.get(3));
        double Cl2 = priceFn.value(bars.get(3));
        double Op3 = firstValueFn.value(bars.get(2));
        double Cl3 = priceFn.value(bars.get(2));
        double Op4 = firstValueFn.value(bars.get(1));
        double Cl4 = priceFn.value(bars.get(1));
        double Cl5 = priceFn.value(bars.get(0));
        // H0 and L0 come from bars.get(1), the same bar as Op4 and Cl4. Each of the three climbing
        // bodies must sit strictly inside this range.
        double H0 = highFn.value(bars.get(1));
        double L0 = lowFn.value(bars.get(1));
        // Bar 2 may rise or fall: the ternary picks its body top and bottom by direction, so
        // either case is checked against H0 and L0. Bar 0 must open inside bar 1's body, above Op1
        // and at most Cl1.
        return
                Cl5 > Cl4 &&
                        Op4 > Cl4 &&
                        Cl3 > Cl4 &&
                        Cl3 > Op3 &&
                        H0 > Cl3 &&
                        L0 < Op3 &&
                        Cl2 > Cl3 &&
                        (Cl2 > Op2 ? H0 > Cl2 && L0 < Op2 : H0 > Op2 && L0 < Cl2) &&
                        Cl1 > Cl2 &&
                        Cl1 > Op1 &&
                        H0 > Cl1 &&
                        L0 < Op1 &&
                        Op0 > Cl0 &&
                        Op0 <= Cl1 &&
                        Op0 > Op1 &&
                        Cl0 < Cl4;
    }

}
