/*
 * Scores where the highest high falls inside a window of `periods` bars from the series, as a
 * percentage. It uses the high-price accessor for each bar.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class AroonUpIndicator extends SeriesBase {
	
	private HighPrice highPrice;

	public AroonUpIndicator(SeriesAccessor series) {
		super(series);
		highPrice = new HighPrice();
	}

	public double computeValue(Object obj, int periods) {

		double highestHigh = Double.NEGATIVE_INFINITY;
		int count = 0;
		int calibrate = 0;
		ObjectListView set = this.series.toScreenPoint(obj, periods);
		if( set.size() < periods ) return Double.NaN;
		double aroon = 0.0;
		
		for (int i = 0; i < set.size(); i++) {
			Object current = set.get(i);
			if (current == null)
				continue;
			double x = highPrice.value(current);
			if (highestHigh < x) {
				highestHigh = x;
				count = i;
			}
		}

		// calibrate cancels out, so the result is (index of the first highest high + 1) / periods
		// * 100. The strict < keeps the earliest of equal highs. With periods 4 and the high at
		// index 3 this gives 100.
		count++;
		calibrate = periods - count;
		aroon = (double) periods - calibrate;
		aroon = (aroon / (double) periods) * 100;
		
		return aroon;
	}

}
