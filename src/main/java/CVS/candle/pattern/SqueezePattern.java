package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SqueezePattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private LowPrice closes;
    private HighPrice opens;

    // minimum range of bar C
    private double tolerance;
    private double scale;

    public SqueezePattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        closes = new LowPrice();
        opens = new HighPrice();
        // At the default 0, bar C only needs a width other than zero.
        tolerance = 0;
        scale = 0;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public int barCount() {
        return 3;
    }

    @Override
    public boolean matches(Object bar) {

        // Four bars are read, one more than barCount() reports; index 0 is bar A and index 3 is
        // bar D.
        ObjectListView barsSub = series.toScreenPoint(bar, 4);
        if (barsSub.size() < 4) return false;

        double lowD = lows.value(barsSub.get(3));
        double lowC = lows.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highD = highs.value(barsSub.get(3));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(0));
        double closeB = closes.value(barsSub.get(1));
        // closeB comes from index 1 and openC from index 2. Example: lowB 12 and highB 10 give a
        // half width of 1, so bar C's width must be above tolerance and below 1. highD must also
        // lie between highB and lowB.
        double openC = opens.value(barsSub.get(2));

        return highA > highB && // bar A has upside
                highB < lowB && // bar B has upside
                closeB > openC && // strong close from bar C
                Math.abs(lowC - highC) > tolerance && // bar C is not an inside bar (has a range)
                Math.abs(lowC - highC) < (lowB - highB) / 2 && // bar C spans less than half of bar B
                highD > lowD && // bar D has upside
                lowB > highD && // bar B does not overlap D
                highB < highD; // bar B does not overlap D
    }

}
