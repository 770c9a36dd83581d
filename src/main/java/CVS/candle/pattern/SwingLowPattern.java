/*
 * Matches a four-entry window where entries 1 to 3 each have a highs value below their own lows
 * value and chain exactly, with each entry's highs value equal to the next entry's lows value, and
 * entry 0's highs value below entry 1's.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SwingLowPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;

    public SwingLowPattern(SeriesAccessor model) {
        super(model);
        lows = new BarFirstValue();
        highs = new ClosePrice();
    }

    @Override
    public int barCount() {
        return 3;
    }

    @Override
    public boolean matches(Object bar) {

        ObjectListView barsSub = series.toScreenPoint(bar, 4);
        if (barsSub.size() < 4) return false;

        // Letters follow the variable names, not the entries: lowA and highB both come from entry
        // 1, lowB and highC from entry 2, and lowC and highD from entry 3.
        double lowC = lows.value(barsSub.get(3));
        double lowB = lows.value(barsSub.get(2));
        double lowA = lows.value(barsSub.get(1));
        double highD = highs.value(barsSub.get(3));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(0));

        // Double.compare gives exact equality, so 0.0 and -0.0 count as different and NaN equals
        // NaN, unlike ==.
        return highA < highB && // the high from bar A is lower than the high from bar B
                highB < lowA &&
                highC < lowB &&
                highD < lowC &&
                Double.compare(highB, lowB) == 0 &&
                Double.compare(highC, lowC) == 0;
    }

}
