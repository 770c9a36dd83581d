/*
 * Computes, for one bar taken from the series, the body divided by the full range. The result is
 * signed: positive when the close is above the first value.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class DifferenceRatio extends SeriesBase
{
	private BarFirstValue barFirstValue;
	private ClosePrice closePrice;
	private LowPrice lowPrice;
	private HighPrice highPrice;
	
	public DifferenceRatio(SeriesAccessor series)
	{
		super(series);
		barFirstValue = new BarFirstValue();
		closePrice = new ClosePrice();
		lowPrice = new LowPrice();
		highPrice = new HighPrice();
	}

	public double computeValue(Object object) {
		
		ObjectListView set = series.toScreenPoint(object, 1);
		if( set.size() < 1 ) return Double.NaN;
		double value = 0.0;
		Object current = set.get(0);
		// A window of size 1 can still hold a null entry, so it is checked separately.
		if( current == null ) return Double.NaN;
		double barOpen = barFirstValue.value(current);
		double barClose = closePrice.value(current);
		double l = lowPrice.value(current);
		double h = highPrice.value(current);
		// Example: first value 10, close 12, low 9, high 13 gives 2 / 4 = 0.5. A zero range gives
		// NaN when the body is also zero, and a signed infinity otherwise.
		double ret = (barClose - barOpen) / (h-l);
		if( Double.isNaN(ret) ) return  Double.NaN;
		return ret;
	}
}
