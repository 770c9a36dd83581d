/*
 * Tests a three-bar window for a falling bar followed by a rising bar that closes exactly where
 * the falling bar closed.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThreeBarWavePattern extends PricePattern
{

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	
	public ThreeBarWavePattern(SeriesAccessor series)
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
		ObjectListView set = series.toScreenPoint(object, 3);
		if( set.size() < 3 ) return false;
		
		// assigning values to first
		double o1 = barFirstValue.value(set.get(2));
		double o2 = barFirstValue.value(set.get(1));
		
		// assigning values to close
		double c1 = closePrice.value(set.get(2));
		double c2 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));
		
		// checking to find the pattern
		return c0 < c2 && c2 > o2 && c1 < o1 && Double.compare(c2, c1) == 0;
	}

}
