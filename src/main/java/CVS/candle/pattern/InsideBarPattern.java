package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class InsideBarPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private HighPrice opens;
    private LowPrice closes;

    // maximum range of bar C, also the minimum gap
    // between the open and close of the same bar
    private double tolerance;

    public InsideBarPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        opens = new HighPrice();
        closes = new LowPrice();
        // At the default 0, bar C must have lowC equal to highC, and openB must differ from
        // closeB.
        tolerance = 0;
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
        double openB = opens.value(barsSub.get(2));
        double closeB = closes.value(barsSub.get(2));
        // openB and closeB come from index 2, the same bar as lowC and highC. closeA comes from
        // index 1, the same bar as lowB and highB. The last two checks require highB < highD <
        // lowB.
        double closeA = closes.value(barsSub.get(1));

        return highA > highB &&
                highB < lowB && // bar B has upside
                openB < closeA &&
                Math.abs(lowC - highC) <= tolerance && // bar C has a small range
                Math.abs(openB - closeB) > tolerance && // open and close lie apart
                highD > lowD && // bar D rises to an extreme
                lowB > highD && // bar B does not cross lower price of bar D
                highB < highD; // bar B does not cross upper price of bar D
    }

}
