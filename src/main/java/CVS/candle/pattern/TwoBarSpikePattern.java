/*
 * Tests a two-bar window for a bar 1 with a small body near its high and a long lower shadow. Bar
 * 0 must close below c1.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class TwoBarSpikePattern extends PricePattern
{

	/**
	 * Bar 1's body may be at most this value. Its upper shadow must be strictly below it, so the
	 * default 0 never matches, and its lower shadow must be at least twice it.
	 */
	private double tolerance;
	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private HighPrice highPrice;
	private LowPrice lowPrice;
	
	public TwoBarSpikePattern(SeriesAccessor series)
	{
		super(series);
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		highPrice = new HighPrice();
		lowPrice = new LowPrice();
		tolerance = 0.0;
	}
	
	public void setTolerance( double tolerance )
	{
		this.tolerance = tolerance;
	}

	@Override
	public int barCount()
	{
		return 1;
	}

	@Override
	public boolean matches(Object object)
	{
		ObjectListView set = series.toScreenPoint(object, 2);
		if( set.size() < 2 ) return false;
		
		// assigning values to first
		double o1 = barFirstValue.value(set.get(1));

		// assigning values to close
		double c1 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));

		// assigning values to high
		double h1 = highPrice.value(set.get(1));

		// assigning values to low
		double l1 = lowPrice.value(set.get(1));

		// checking to find the pattern
		return c0 < c1 && (Double.compare(c1, o1) > 0 ? (c1 - o1 <= tolerance && h1 - c1 < tolerance && (o1 - l1 >= 2*tolerance)) :
			(o1 - c1 <= tolerance && h1 - o1 < tolerance && c1 - l1 >= 2*tolerance));
	}

}
