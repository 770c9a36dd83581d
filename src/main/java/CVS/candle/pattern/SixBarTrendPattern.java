package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SixBarTrendPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;

    public SixBarTrendPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
    }

    @Override
    public int barCount() {
        return 5;
    }

    @Override
    public boolean matches(Object bar) {

        // Six bars are read, one more than barCount() reports; index 0 is bar A and index 5 is bar
        // F.
        ObjectListView barsSub = series.toScreenPoint(bar, 6);
        if (barsSub.size() < 6) return false;

        double lowF = lows.value(barsSub.get(5));
        double highF = highs.value(barsSub.get(5));
        double lowE = lows.value(barsSub.get(4));
        double highE = highs.value(barsSub.get(4));
        double lowD = lows.value(barsSub.get(3));
        double highD = highs.value(barsSub.get(3));
        double lowC = lows.value(barsSub.get(2));
        double highC = highs.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highB = highs.value(barsSub.get(1));
        // For bar D, lowB must be below the smaller of lowD and highD, whichever that is. Bar E is
        // tested one way only, lowE > highE, so lowB < highE again means below its smaller value.
        // Bar F must have lowF above highE and highF above highC.
        double highA = highs.value(barsSub.get(0));

        // show a price rise for the first three bars (A,B and C)
        // followed by a fall for the next 2 bars (D and E)
        // followed by another rise (F)

        return highA < highB && // bar B rises
                highB > lowB && // bar B has a wide range
                highB < highC && // bar C rises
                lowC > highC && // bar C has a wide range
                highC > highD && // bar D falls
                (lowD > highD ? // bar D has a wide range
                        lowB < highD : // bar B pokes through bar D range
                        lowB < lowD) && // bar B pokes through bar D range

                highD > highE && // bar E falls
                lowE > highE && // bar E has a wide range
                lowB < highE && // bar B pokes through bar E range

                highF > lowF && // bar F has upside
                lowF > highE && // bar F above bar E
                highF > highC; // bar F reaches above bar C high
    }

}
