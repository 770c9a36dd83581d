/*
 * Tests the two bars ending at a point. The bar at bars.get(1) needs a short upper wick and a
 * lower wick of at least twice its body. The other bar must close lower, with its whole body at or
 * below that body's bottom.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class TwoBarDownReversalPattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private HighPrice highFn = new HighPrice();

    private LowPrice lowFn = new LowPrice();

    private double minMove;

    private double maxMove;

    public TwoBarDownReversalPattern(SeriesAccessor ss) {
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
        boolean G1 = Cl1 < Cl0;
        // minMove is used twice, as the lower bound on the body and as the ceiling on the upper
        // wick; with both limits at zero nothing matches.
        boolean G2 = move > minMove;
        boolean G3 = move <= maxMove;
        boolean G5;
        // For example, with minMove 0.5 and maxMove 2, open 10, close 11, high 11.2 and low 7.5
        // pass the wick tests. A falling bar 1 opening at 9.8 then passes G7, since 9.8 <= 10.
        if (Cl0 > Op0) {
            boolean G4 = (H0 - Cl0) < minMove;
            boolean G6 = (Op0 - L0) >= (2 * move);
            boolean G7;
            if (Cl1 > Op1) {
                G7 = Cl1 <= Op0;
            } else {
                G7 = Op1 <= Op0;
            }
            G5 = G4 && G6 && G7;
        } else {
            boolean G4 = (H0 - Op0) < minMove;
            boolean G6 = (Cl0 - L0) >= (2 * move);
            boolean G7;
            if (Cl1 > Op1) {
                G7 = Cl1 <= Cl0;
            } else {
                G7 = Op1 <= Cl0;
            }
            G5 = G4 && G6 && G7;
        }
        return G1 && G2 && G3 && G5;
    }

}
