/*
 * Matches a six-entry window where entries 1 to 4 (bars A to D) climb in overlapping steps and
 * entry 0 (bar F) stays below bar A's high. Bar D must span more than the tolerance and have a
 * closes value at least twice that span below its low, while entry 5 (bar E) ends beneath bar D's
 * low.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FiveBarInverseReversalPattern extends PricePattern {
    
    private ClosePrice highs; 
    private BarFirstValue lows;
    private HighPrice opens;
    private LowPrice closes;
    
    // tolerance for close within the range
    private double tolerance;
    
    public FiveBarInverseReversalPattern(SeriesAccessor model) {
        super(model);        
        highs = new ClosePrice();
        lows = new BarFirstValue();
        opens = new HighPrice();
        closes = new LowPrice();        
        // At the default zero tolerance bar D only needs a positive span, and its opens value must
        // sit strictly below highD.
        tolerance = 0;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public int barCount() {
        return 5;
    }
    
    @Override
    public boolean matches(Object bar) {
        
        ObjectListView barsSub = series.toScreenPoint(bar, 6);
        // A window shorter than six entries means too few bars, so there is no match.
        if (barsSub.size() < 6) return false;
                
        double lowE = lows.value(barsSub.get(5));
        double highE = highs.value(barsSub.get(5));
        double lowD = lows.value(barsSub.get(4));
        double highD = highs.value(barsSub.get(4));
        double lowC = lows.value(barsSub.get(3));
        double highC = highs.value(barsSub.get(3));
        double lowB = lows.value(barsSub.get(2));
        double highB = highs.value(barsSub.get(2));
        double lowA = lows.value(barsSub.get(1));
        double highA = highs.value(barsSub.get(1));
        double highF = highs.value(barsSub.get(0));
        // openE and closeE read entry 4, the same entry as bar D, while lowE and highE read entry
        // 5.
        double openE = opens.value(barsSub.get(4));
        // Example: highD 12, lowD 10 and tolerance 1 give a span of 2, so closeE must be at most 6
        // and openE below 13.
        double closeE = closes.value(barsSub.get(4));
            
        // highs and lows of bars A to D step up one after another;
        // bar D needs a range above the tolerance,
        // the values of bar E lie below the low of bar D
            
        return  highF < highA  &&
                highA > lowA  &&
                highB > highA  &&
                lowB > lowA &&
                highA > lowB &&
                highB > lowB &&
                highC > highB &&
                lowC > lowB &&
                highB > lowC &&
                highC > lowC &&
                highD > highC &&
                lowD > lowC &&
                highD > lowD &&
                openE - highD < tolerance &&
                lowD - closeE >= 2 * (highD - lowD) &&
                highD - lowD > tolerance &&
                lowE > highE &&
                lowD > lowE;
    }
    
}
