/*
 * Tests a six-bar window built only from first values and closes. Five of the bars have a fixed
 * direction; bar 3 may rise or fall.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SixBarWavePattern extends PricePattern
{

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	
	public SixBarWavePattern(SeriesAccessor series)
	{
		super(series);
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
	}

	@Override
	public int barCount()
	{
		return 5;
	}

	@Override
	public boolean matches(Object object)
	{
		ObjectListView set = series.toScreenPoint(object, 6);
		if( set.size() < 6 ) return false;
		
		// assigning values to first
		double o5 = barFirstValue.value(set.get(5));
		double o4 = barFirstValue.value(set.get(4));
		double o3 = barFirstValue.value(set.get(3));
		double o2 = barFirstValue.value(set.get(2));
		double o1 = barFirstValue.value(set.get(1));
		double o0 = barFirstValue.value(set.get(0));
		
		// assigning values to close
		double c5 = closePrice.value(set.get(5));
		double c4 = closePrice.value(set.get(4));
		double c3 = closePrice.value(set.get(3));
		double c2 = closePrice.value(set.get(2));
		double c1 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));
		
		// checking to find the pattern
		return c0 > o0 && c1 > o1 && c2 > o2 && c4 > o4 && c5 < o5 && c1 < o2
				&& c2 < (Math.max(c3, o3)) && (Math.max(c3, o3)) < c4 && c5 < o2 && c5 > c1;
	}

}
