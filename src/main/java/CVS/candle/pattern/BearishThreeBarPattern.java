/*
 * Tests a three-bar window from the series for a fixed shape built from first values and closes.
 * The size of the falling body of the third bar is adjustable through a threshold.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class BearishThreeBarPattern extends PricePattern
{

	/**
	 * Minimum body size, first value minus close, for bar 2; the default 0 only requires bar 2 to
	 * close below its first value.
	 */
	private double threshold;
	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	
	public BearishThreeBarPattern( SeriesAccessor series )
	{
		super(series);
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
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
		
		// checking if the pattern exists
		return c0 < c1 && c1 > o1 && c2 < o2 && c2 > o1 && (o2 < c1) && o2 - c2 > threshold;
	}

}
