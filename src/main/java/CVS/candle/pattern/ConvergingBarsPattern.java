package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ConvergingBarsPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private HighPrice opens;
    private LowPrice closes;

    // minimum range of bar C, also the tolerance for its close
    private double minRange;
    // maximum range of bar C
    private double maxRange;

    public ConvergingBarsPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        opens = new HighPrice();
        closes = new LowPrice();
        minRange = 0;
        // With both limits at 0, range > minRange and range <= maxRange cannot both hold, so
        // nothing matches until setMaxRange gets a positive value.
        maxRange = 0;
    }

    public void setMinRange(double minRange) {
        this.minRange = minRange;
    }

    public void setMaxRange(double maxRange) {
        this.maxRange = maxRange;
    }

    @Override
    public int barCount() {
        return 2;
    }

    @Override
    public boolean matches(Object bar) {

        // Three bars are read, one more than barCount() reports; index 2 supplies all of bar C's
        // values.
        ObjectListView barsSub = series.toScreenPoint(bar, 3);
        if (barsSub.size() < 3) return false;

        double lowC = lows.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(0));
        double openC = opens.value(barsSub.get(2));
        // The strong close test takes the larger of highC and lowC as one edge. openC must lie at
        // least twice the range beyond that edge, and closeC must be within minRange of the other
        // edge. Example: highC 11 and lowC 10 need openC >= 13.
        double closeC = closes.value(barsSub.get(2));

        // show a price range
        double range = Math.abs(highC - lowC);
        // *high of bar A above high of bar B (falling bars A and B)
        // *close near the extreme of its range (strong close)

        return highA > highB && // part of falling bars
                lowB > highB && // part of rising bars
                highB > highC && // rising bars
                (lowB - highB) > range && // bar B spans more than the range of bar C
                range > minRange && // range is beyond tolerance
                range <= maxRange &&
                (highC > lowC ? // strong close
                        (openC - highC) >= (2 * range) &&
                                (lowC - closeC) < minRange :
                        (openC - lowC) >= (2 * range) &&
                                (highC - closeC) < minRange);
    }

}
