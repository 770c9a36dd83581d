package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class TwoBarReversalPattern extends PricePattern
{

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	
	public TwoBarReversalPattern( SeriesAccessor series )
	{
		super(series);
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
	}
	
	@Override
	public int barCount()
	{
		return 2;
	}

	@Override
	public boolean matches(Object object) 
	{
		// Getting two objects from the matching pattern
		ObjectListView set = series.toScreenPoint(object, 2);
		
		// Bar 1 closes down and bar 0 up. Bar 0 opens above c1, and its close stays below o1.
		if( set.size() < 2 )
			return false;
	
		
		// Setting first bar's first value and last bar's first value
		double o1 = barFirstValue.value(set.get(1));
		double o0 = barFirstValue.value(set.get(0));
		
		// Setting first bar's close value and last bar's close value
		double c1 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));
		
		
		// Comparing first bar values and last bar values
		return c1 < o1 && c0 > o0 && o1 > c0 && c1 < o0;
	}
	

}
