/*
 * Matches a range break on a two-entry window from series.toScreenPoint, where entry 1 is bar B
 * and entry 0 is bar A: bar B must span at least the tolerance between its lows and highs values
 * and straddle bar A's opens and closes values.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class BarRangeBreakPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private HighPrice opens;
    private LowPrice closes;

    // minimum size of range break
    private double tolerance;

    public BarRangeBreakPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        opens = new HighPrice();
        closes = new LowPrice();
        tolerance = 0;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public int barCount() {
        return 1;
    }

    @Override
    public boolean matches(Object bar) {

        ObjectListView barsSub = series.toScreenPoint(bar, 2);
        // A window shorter than two entries gives no match instead of an index error.
        if (barsSub.size() < 2) return false;

        double lowB = lows.value(barsSub.get(1));
        double highB = highs.value(barsSub.get(1));
        double openA = opens.value(barsSub.get(0));
        double closeA = closes.value(barsSub.get(0));

        // The ternary picks bar B's orientation: with highB 10, lowB 4 and tolerance 5 the span is
        // 6, so it matches when openA is below 10 and closeA above 4.
        return highB > lowB ?
                (highB - lowB) >= tolerance &&
                        highB > openA &&
                        lowB < closeA :
                (lowB - highB) >= tolerance &&
                        lowB > openA &&
                        highB < closeA;
    }

}
