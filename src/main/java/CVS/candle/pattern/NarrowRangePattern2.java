package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class NarrowRangePattern2 extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private LowPrice closes;

    // maximum distance between the highs of bars B and C
    private double tolerance;

    public NarrowRangePattern2(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        closes = new LowPrice();
        // At the default of 0, the outside rule and the distance rule together require highC to
        // equal highB exactly.
        tolerance = 0;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public int barCount() {
        return 2;
    }

    @Override
    public boolean matches(Object bar) {

        // Three bars are read, one more than barCount() reports; index 0 is bar A and index 2 is
        // bar C.
        ObjectListView barsSub = series.toScreenPoint(bar, 3);
        // Fewer than three bars means no match, which keeps the indices below valid.
        if (barsSub.size() < 3) return false;

        double lowC = lows.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(0));
        // closeB comes from bar B. With tolerance 0.5 and highB 10, highC must lie in [10, 10.5].
        double closeB = closes.value(barsSub.get(1));

        // *high of bar A above high of bar B (falling bars A and B)
        // *close above low of bar C (bar C bridges bars A and B)
        // *high of bar C above or equal to high of bar B (outside bar C)

        return  highA > highB && // part of falling bars
                lowB > highB && // part of falling bars
                highC > lowC && // part of rising bars
                closeB > lowC && // bridging rule
                Double.compare(highC, highB) >= 0 && // outside rule
                (highC - highB) <= tolerance && // highs not too far apart
                highB > closeB; // strong close condition

    }

}
