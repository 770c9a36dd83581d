package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class MultiLengthWavePattern extends PricePattern
{
	
	private HighPrice highPrice;
	private LowPrice lowPrice;
	/**
	 * Changed by matches, so barCount reports the length of the last successful match. A failed
	 * match leaves it as it was; the start is 3.
	 */
	private int barsRequired;
	
	public MultiLengthWavePattern(SeriesAccessor series)
	{
		super(series);
		highPrice = new HighPrice();
		lowPrice = new LowPrice();
		barsRequired = 3;
	}

	@Override
	public int barCount()
	{
		return this.barsRequired;
	}
	
	/**
	 * matches also calls this, overwriting any value set here on its next success.
	 */
	public void setBarsRequired(int barsRequired)
	{
		this.barsRequired = barsRequired;
	}

	@Override
	public boolean matches(Object object)
	{
		// Searching for 4 bars, falling back to 3 bars
		ObjectListView set = series.toScreenPoint(object, 4);
		// The 3-bar test runs only when fewer than four bars are available. With four, the 4-bar
		// test runs instead.
		int barCount = 4;
		
		if( set.size() < 4 )
		{
			set = series.toScreenPoint(object, 3);
			barCount = 3;
			if( set.size() < 3 )
				return false;
		}
		
		// Every length needs bar 0's range to enclose bar 1's range.
		if( barCount == 4 )
		{
			// assigning values to high
			double h2 = highPrice.value(set.get(2));
			double h1 = highPrice.value(set.get(1));
			double h0 = highPrice.value(set.get(0));
			
			// assigning values to low
			double l3 = lowPrice.value(set.get(3));
			double l2 = lowPrice.value(set.get(2));
			double l1 = lowPrice.value(set.get(1));
			double l0 = lowPrice.value(set.get(0));
			
			// checking if the pattern of the bar matches
			if( h0 > h1 && l0 < l1 && h1 < h2 && l1 < l2 && l3 < l1  )
			{
				// The 4-bar form also needs h1 < h2, l1 < l2 and bar 3's low below l1.
				setBarsRequired(4);
				return true;
			}
			
		}
		else if( barCount == 3 )
		{
			// assigning values to high
			double h2 = highPrice.value(set.get(2));
			double h1 = highPrice.value(set.get(1));
			double h0 = highPrice.value(set.get(0));
			
			// assigning values to low
			double l2 = lowPrice.value(set.get(2));
			double l1 = lowPrice.value(set.get(1));
			double l0 = lowPrice.value(set.get(0));
			
			// checking if the pattern of the bar matches
			if( h0 > h1 && l0 < l1 && l2 > l1 && h2 > h1 )
			{
				setBarsRequired(3);
				return true;
			}
		}
		
		// Searching for 5 bars
		set = series.toScreenPoint(object, 5);
		
		// The 5-bar form needs l1 below l2 and l3, and bar 4's low below l1.
		if( set.size() < 5 )
			return false;
		
		// assigning values to high
		double h2 = highPrice.value(set.get(2));
		double h1 = highPrice.value(set.get(1));
		double h0 = highPrice.value(set.get(0));
		
		// assigning values to low
		double l4 = lowPrice.value(set.get(4));
		double l3 = lowPrice.value(set.get(3));
		double l2 = lowPrice.value(set.get(2));
		double l1 = lowPrice.value(set.get(1));
		double l0 = lowPrice.value(set.get(0));
		
		// checking if the pattern of the bar matches
		if( h0 > h1 && l0 < l1 && h1 < h2 && l1 < l2 && l3 > l1 && l4 < l1 )
		{
			setBarsRequired(5);
			return true;
		}
		
		// Searching for 6 bars
		
		set = series.toScreenPoint(object, 6);
		
		// The 6-bar form needs l1 below l2, l3 and l4, and bar 5's low below l1.
		if( set.size() < 6 )
			return false;
		
		// assigning values to high
		h2 = highPrice.value(set.get(2));
		h1 = highPrice.value(set.get(1));
		h0 = highPrice.value(set.get(0));
		
		// assigning values to low 
		double l5 = lowPrice.value(set.get(5));
		l4 = lowPrice.value(set.get(4));
		l3 = lowPrice.value(set.get(3));
		l2 = lowPrice.value(set.get(2));
		l1 = lowPrice.value(set.get(1));
		l0 = lowPrice.value(set.get(0));
		
		// checking if the pattern of the bar matches
		if( h0 > h1 && l0 < l1 && h1 < h2 && l1 < l2 && l1 < l3 && l1 < l4 && l1 > l5 )
		{
			setBarsRequired(6);
			return true;
		}
		
		return false;
	}

}
