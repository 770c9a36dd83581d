/*
 * Tests a three-bar window for a small-bodied bar 2 sitting within the body of a rising bar 1. One
 * threshold is used both as the minimum range and as the maximum body of bar 2.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class BullishThreeBarPattern extends PricePattern
{

	/**
	 * Bar 2 must have a high-low range above this value and a body of at most this value.
	 */
	private double threshold;
	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private LowPrice lowPrice;
	private HighPrice highPrice;
	
	public BullishThreeBarPattern( SeriesAccessor series )
	{
		super(series);
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		lowPrice = new LowPrice();
		highPrice = new HighPrice();
		threshold = 0.0;
	}
	
	public void setThreshold( double threshold )
	{
		this.threshold = threshold;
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
		if( set.size() < 3 ) return false;
		
		// assigning values to first
		double o2 = barFirstValue.value(set.get(2));
		double o1 = barFirstValue.value(set.get(1));
		
		// assigning values to close
		double c2 = closePrice.value(set.get(2));
		double c1 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));
		
		// assigning values to low
		double l2 = lowPrice.value(set.get(2));
		
		// assigning values to high
		double h2 = highPrice.value(set.get(2));
		
		// checking to find the pattern
		return c0 < c1 && c1 > o1 && (h2 - l2 > threshold) && 
				(c2 > o2 ? (c2 - o2 <= threshold && c2 < c1 && o2 > o1) : (o2 - c2 <= threshold && o2 < c1 && c2 > o1));
	}

}
