/*
 * Tests the two bars ending at a point. The bar at bars.get(1) needs a short upper wick and a
 * lower wick of at least twice its body. The other bar must close higher, with its body's bottom
 * at or above that body's top.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class TwoBarUpReversalPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private HighPrice highFn = new HighPrice();

    private LowPrice lowFn = new LowPrice();

    private double minMove;

    private double maxMove;

    public TwoBarUpReversalPattern(SeriesAccessor ss) {
        super(ss);
        minMove = 0;
        maxMove = 0;
    }

    public void setMinMove(double d) {
        minMove = d;
    }

    public void setMaxMove(double d) {
        maxMove = d;
    }

    @Override
    public int barCount() {
        return 1;
    }

    @Override
    public boolean matches(Object pt) {
        ObjectListView bars = series.toScreenPoint(pt, 2);
        if (bars.size() < 2) {
            return false;
        }
        double Op0 = firstValueFn.value(bars.get(1));
        double Op1 = firstValueFn.value(bars.get(0));
        double Cl0 = priceFn.value(bars.get(1));
        double Cl1 = priceFn.value(bars.get(0));
        double H0 = highFn.value(bars.get(1));
        double L0 = lowFn.value(bars.get(1));
        double move = Math.abs(Cl0 - Op0);
        // minMove bounds the body from below and also caps the upper wick, so leaving both limits
        // at zero makes every bar fail.
        boolean G1 = move > minMove;
        boolean G2 = move <= maxMove;
        boolean G3;
        // For example, with minMove 0.5, open 10, close 11, high 11.2 and low 7.5 pass the wick
        // tests. A falling bar 1 then needs Cl1 >= 11, which open 12.5 and close 11.5 satisfy.
        if (Cl0 > Op0) {
            boolean G4 = (H0 - Cl0) < minMove;
            boolean G5 = (Op0 - L0) >= (2 * move);
            boolean G6;
            if (Op1 > Cl1) {
                G6 = Cl1 >= Cl0;
            } else {
                G6 = Op1 >= Cl0;
            }
            G3 = G4 && G5 && G6;
        } else {
            boolean G4 = (H0 - Op0) < minMove;
            boolean G5 = (Cl0 - L0) >= (2 * move);
            boolean G6;
            if (Op1 > Cl1) {
                G6 = Cl1 >= Op0;
            } else {
                G6 = Op1 >= Op0;
            }
            G3 = G4 && G5 && G6;
        }
        return Cl1 > Cl0 && G1 && G2 && G3;
    }

}
