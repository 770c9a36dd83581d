/*
 * Matches a single entry whose lows and highs values lie within the tolerance of each other. Its
 * opens and closes values must sit more than twice the tolerance beyond them on opposite sides, at
 * distances that differ by no more than the tolerance.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class GapFillPattern extends PricePattern {

    private ClosePrice highs;
    private BarFirstValue lows;
    private HighPrice opens;
    private LowPrice closes;

    // maximum distance between the high and low values of the bar
    private double tolerance;

    public GapFillPattern(SeriesAccessor model) {
        super(model);
        highs = new ClosePrice();
        lows = new BarFirstValue();
        opens = new HighPrice();
        closes = new LowPrice();
        // At the default zero tolerance highs and lows must be equal, which takes the second
        // branch, and the two distances must match exactly.
        tolerance = 0;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public int barCount() {
        return 1;
    }

    @Override
    public boolean matches(Object bar) {

        ObjectListView barsSub = series.toScreenPoint(bar, 1);
        if (barsSub.size() < 1) return false;

        double lowC = lows.value(barsSub.get(0));
        double highC = highs.value(barsSub.get(0));
        double openC = opens.value(barsSub.get(0));
        double closeC = closes.value(barsSub.get(0));

        // Example: tolerance 1, highC 5, lowC 4.5, openC 8 and closeC 2 give distances of 3 and
        // 2.5, both over 2 and differing by 0.5, so it matches.
        return Math.abs(highC - lowC) <= tolerance &&
                (highC > lowC ?
                        (openC - highC) > (2 * tolerance) &&
                                (lowC - closeC) > (2 * tolerance) &&
                                Math.abs(openC - highC - (lowC - closeC)) <= tolerance:
                        (openC - lowC) > (2 * tolerance) &&
                                (highC - closeC) > (2 * tolerance) &&
                                Math.abs(openC - lowC - (highC - closeC)) <= tolerance);
    }

}
