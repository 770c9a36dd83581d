/*
 * Tests a three-bar window for a rising bar 1 followed by a small-bodied bar 2 sitting above c1,
 * with a short lower shadow and a long upper shadow. One threshold scales all of bar 2's limits.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThreeBarSwingPattern extends PricePattern
{

	/**
	 * Limits bar 2's body and lower shadow, and sets half the minimum length of its upper shadow.
	 */
	private double threshold;
	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private HighPrice highPrice;
	private LowPrice lowPrice;
	
	public ThreeBarSwingPattern(SeriesAccessor series )
	{
		super(series);
		
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		highPrice = new HighPrice();
		lowPrice = new LowPrice();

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
		
		// assigning values to high
		double h2 = highPrice.value(set.get(2));
		
		// assigning values to low
		double l2 = lowPrice.value(set.get(2));
		
		// checking to find the pattern
		return c0 < c1 && c1 > o1 && 
				(c2 > o2 ? (c2 - o2 <= threshold && o2 > c1 && o2 - l2 < threshold && h2 - c2 > 2*threshold) : (o2 - c2 <= threshold && c2 > c1 && c2 - l2 < threshold && h2 - o2 > 2*threshold));
	}

}
