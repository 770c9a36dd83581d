/*
 * Scores where the lowest low falls inside a window of `periods` bars from the series, as a
 * percentage. It uses the low-price accessor for each bar.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class AroonDownIndicator extends SeriesBase {
	
	private LowPrice lowPrice;
	
	public AroonDownIndicator(SeriesAccessor series) {
		super(series);
		lowPrice = new LowPrice();
	}

	public double computeValue(Object obj, int periods) {

		double lowestLow = Double.POSITIVE_INFINITY;
		int count = 0;
		int calibrate = 0;
		ObjectListView set = this.series.toScreenPoint(obj, periods);
		if( set.size() < periods ) return Double.NaN;
		double aroon = 0.0;
		for (int i = 0; i < set.size(); i++) {
			Object current = set.get(i);
			if (current == null)
				continue;
			double x =  lowPrice.value(current);
			if (lowestLow > x) {
				lowestLow = x;
				count = i;
			}
		}

		// calibrate cancels out, so the result is (index of the first lowest low + 1) / periods *
		// 100. With periods 5 and the low at index 2 this gives 60. Null bars are skipped.
		count++;
		calibrate = periods - count;
		aroon = (double) periods - calibrate;
		aroon = (aroon / (double)periods) * 100;

		return aroon;
	}
}
