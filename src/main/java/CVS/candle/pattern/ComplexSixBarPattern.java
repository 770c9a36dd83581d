package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ComplexSixBarPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private HighPrice opens;
    private LowPrice closes;

    public ComplexSixBarPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        opens = new HighPrice();
        closes = new LowPrice();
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
        double highA = highs.value(barsSub.get(0));
        double openB = opens.value(barsSub.get(1));
        // openB and closeB come from index 1, the same bar as lowB and highB. For bars C and E
        // this gives closeB < high < low < openB. For bar D, openB must be above the larger of its
        // two values and closeB below the smaller. Bar F needs highE <= lowF < lowE, and highF
        // must be above openB.
        double closeB = closes.value(barsSub.get(1));

        // the open and close of bar B reach past
        // both values of bars C, D and E,
        // bar F lies between bar E's values and reaches above bar B's open

        return highA < highB && // bar B has upside
                highB > lowB && // bar B has upside
                highB > highC && // bar C has upside outside bars
                lowC > highC && // bar C has upside outside bars
                openB > lowC && // bar B spans bar C
                closeB < highC && // bar B spans bar C

                highC > highD &&
                (highD > lowD ?
                        openB > highD && // bar B spans bar D
                                closeB < lowD :
                        openB > lowD && // bar B spans bar D
                                closeB < highD) &&
                highD > highE &&
                lowE > highE &&
                openB > lowE && // bar B spans bar E
                closeB < highE && // bar B spans bar E
                highF > lowF && // bar F has upside
                lowF >= highE &&
                lowF < lowE &&
                highF > openB; // bar F pokes through bar B

    }

}
