package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class RisingBarPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;

    // maximum distance between the two tops 
    // and the min distance of low from the top
    private double tolerance;

    public RisingBarPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        // At the default 0, highC must equal highB exactly.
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

        // Three bars are read, one more than barCount() reports; index 0 is bar A.
        ObjectListView barsSub = series.toScreenPoint(bar, 3);
        if (barsSub.size() < 3) return false;

        double lowC = lows.value(barsSub.get(2));
        double lowB = lows.value(barsSub.get(1));
        double highC = highs.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(1));
        // Example: tolerance 0.2 and highB 10 allow highC in [9.8, 10.2], with lowC more than 0.2
        // below highC.
        double highA = highs.value(barsSub.get(0));

        return highA < highB &&
                highB > lowB && // bar B rises
                highC > lowC && // bar C rises
                highC - lowC > tolerance && // bar C rises sufficiently
                lowC > lowB && // bar C lows are rising
                Math.abs(highB - highC) <= tolerance;
    }

}
