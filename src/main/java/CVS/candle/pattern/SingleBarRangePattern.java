/*
 * Tests the single bar at a point: its body size must lie within configured limits, and one of its
 * wicks must be more than twice that body.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SingleBarRangePattern extends PricePattern {

    private ClosePrice priceFn = new ClosePrice();

    private BarFirstValue firstValueFn = new BarFirstValue();

    private HighPrice highFn = new HighPrice();

    private LowPrice lowFn = new LowPrice();

    private double minMove;

    private double maxMove;

    public SingleBarRangePattern(SeriesAccessor ss) {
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
        ObjectListView bars = series.toScreenPoint(pt, 1);
        if (bars.size() < 1) {
            return false;
        }
        double Op0 = firstValueFn.value(bars.get(0));
        double Cl0 = priceFn.value(bars.get(0));
        double H0 = highFn.value(bars.get(0));
        double L0 = lowFn.value(bars.get(0));
        double move = Math.abs(Cl0 - Op0);
        // Both limits start at zero, so no bar matches until setMaxMove raises the upper bound
        // above minMove.
        boolean G1 = move > minMove;
        boolean G2 = move <= maxMove;
        boolean G3;
        // The wicks are picked by bar direction. For example, open 10, close 11 and high 13.5 give
        // an upper wick of 2.5, which is more than twice the body of 1.
        if (Cl0 > Op0) {
            G3 = (H0 - Cl0) > (2 * move) || (Op0 - L0) > (2 * move);
        } else {
            G3 = (H0 - Op0) > (2 * move) || (Cl0 - L0) > (2 * move);
        }
        return G1 && G2 && G3;
    }

}
