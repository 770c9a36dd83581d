/*
 * Tests a three-bar window for a rising bar 1 followed by a small bar 2 whose first value equals
 * c1 exactly. A minimum spread bounds bar 2's body and range, and a maximum spread caps both of
 * its shadows.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ToleranceWavePattern extends PricePattern
{

	/**
	 * Bar 1's body and bar 2's range must exceed this value, and bar 2's body must not exceed it;
	 * default 0.
	 */
	private double minimumSpread;
	/**
	 * Upper limit on each shadow of bar 2; default 0.
	 */
	private double maximumSpread;
	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private HighPrice highPrice;
	private LowPrice lowPrice;
	
	public ToleranceWavePattern(SeriesAccessor series)
	{
		super(series);
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		highPrice = new HighPrice();
		lowPrice = new LowPrice();
		minimumSpread = 0.0;
		maximumSpread = 0.0;
	}
	
	public void setMinimumSpread( double tolerance )
	{
		this.minimumSpread = tolerance;
	}
	
	public void setMaximumSpread( double tolerance )
	{
		this.maximumSpread = tolerance;
	}

	@Override
	public int barCount()
	{
		return 2;
	}

	@Override
	public boolean matches(Object object)
	{
		ObjectListView set = series.toScreenPoint(object, 3);
		if( set.size() < 3 )return  false;
		
		// assigning values to first
		double o2 = barFirstValue.value(set.get(2));
		double o1 = barFirstValue.value(set.get(1));
		
		// assigning values to close
		double c2 = closePrice.value(set.get(2));
		double c1 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));
		
		// assigning values to high
		double h2 = highPrice.value(set.get(2));
		
		// assigning values to low
		double l2 = lowPrice.value(set.get(2));
		
		// checking to find the pattern
		return c0 < c1 && c1 > o1 && c1 - o1 > minimumSpread && Double.compare(o2, c1) == 0 &&
				Math.abs(c2 - o2) <= minimumSpread && h2 - l2 > minimumSpread &&
				(Double.compare(c2, o2) >= 0 ? (h2 - c2 <= maximumSpread && o2 - l2 <= maximumSpread): (h2 - o2 <= maximumSpread && c2 - l2 <= maximumSpread));
	}

}
