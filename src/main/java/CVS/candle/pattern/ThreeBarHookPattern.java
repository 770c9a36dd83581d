package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThreeBarHookPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private LowPrice closes;

    public ThreeBarHookPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        closes = new LowPrice();
    }

    @Override
    public int barCount() {
        return 2;
    }

    @Override
    public boolean matches(Object bar) {

        // Three bars are read, one more than barCount() reports; index 1 is bar B and also gives
        // closeB.
        ObjectListView barsSub = series.toScreenPoint(bar, 3);
        if (barsSub.size() < 3) return false;

        double lowC = lows.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(0));
        // The last check compares highC with bar B's midpoint. Example: lowB 12 and highB 10 give
        // 12 - 1 = 11, so together with lowB > highC, highC must lie in (11, 12).
        double closeB = closes.value(barsSub.get(1));

        return highA > highB && // bar A has upside
                lowB > highB && // bar B has upside
                highC > lowC && // bar C has upside
                closeB > lowC && // strong close from bar C
                lowB > highC && // bar B does not overlap C
                highC > (lowB - ((lowB - highB) / 2)); // price has pushed above 1/2 of B, but not to the highs of B

    }

}
