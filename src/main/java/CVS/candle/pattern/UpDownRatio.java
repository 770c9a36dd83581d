/*
 * Measures the balance of rising against falling closes across a window of points taken from the
 * series.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class UpDownRatio extends SeriesBase {

    public UpDownRatio(SeriesAccessor ss) {
        super(ss);
    }

    private ClosePrice priceFn = new ClosePrice();

    // Percentage balance of upward against downward close-to-close moves over the period
    public double computeRatio(Object pt, int period) {
        ObjectListView pts = series.toScreenPoint(pt, period);
        // Too few points gives NaN; a full window of period points yields period - 1 differences.
        if (pts.size() < period) {
            return Double.NaN;
        }
        double S1 = 0;
        double S2 = 0;
        double Sp1 = 0;
        double Sp2 = 0;
        double Sp3 = 0;
        Object prevPt = null;
        // Flat steps go to the down branch but add zero, and pairs with a null point are skipped.
        // A NaN close also lands in S2 and makes the result NaN.
        for (int i = 1; i < pts.size(); ++i) {
            Object pt0 = pts.get(i);
            prevPt = pts.get(i - 1);
            if (pt0 == null || prevPt == null) {
                continue;
            }
            double pp = priceFn.value(pt0);
            double pc = priceFn.value(prevPt);
            if (pp > pc) {
                S1 += pp - pc;
            } else {
                S2 += Math.abs(pp - pc);
            }
        }
        // The result runs from -100 to 100; for example, closes 10, 12, 11 give S1 = 2 and S2 = 1,
        // which is about 33.3. An all-flat window divides 0 by 0 and returns NaN.
        double r = (S1 - S2) / (S1 + S2) * 100;
        if (Double.isNaN(r)) {
            return Double.NaN;
        }
        return r;
    }

}
