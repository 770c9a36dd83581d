package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class TripleBarPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private LowPrice closes;

    // maximum distance between the high of bar C
    // and the close of bar B
    private double tolerance;

    public TripleBarPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        closes = new LowPrice();
        // At the default 0, highC must equal closeB exactly, which makes closeB > lowC the same
        // test as highC > lowC.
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

        // Three bars are read, one more than barCount() reports; index 1 is bar B and also gives
        // closeB.
        ObjectListView barsSub = series.toScreenPoint(bar, 3);
        if (barsSub.size() < 3) return false;

        double lowC = lows.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(0));
        // Example: tolerance 0.5 and closeB 10 allow highC in [9.5, 10.5]. highB > closeB keeps
        // closeB below bar B's highs value.
        double closeB = closes.value(barsSub.get(1));

        return highA > highB && // bar A has upside
                lowB > highB && // bar B has upside
                highC > lowC && // bar C has upside
                closeB > lowC && // strong close from bar C
                Math.abs(highC - closeB) <= tolerance && // bar C is an extreme rising
                highB > closeB; // bar B does not overlap C
    }

}
