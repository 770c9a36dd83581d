package CVS.chart;

import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.StateFlags;
import CVS.quotes.QuoteModel;

import java.util.Objects;

// Chart data view used by the order entry layers
class OrderChartData implements DataSource2
{
	private AbstractChart data;			// view data
	private BarIntervalChecker intervalChecker;		// freq checker
	
	
	// Initializes a new instance of the class
	public OrderChartData(OrderChartModule owner, AbstractChart data)
	{
		// Check an owner was supplied
		Objects.requireNonNull(owner);
		
		// Setup fields
		this.data = data;
		// The checker gets the same chart and must stay in step with it, so setData and clear
		// update both.
		this.intervalChecker = new BarIntervalChecker(owner, data);
	}
	
	
	// Clears all references (just enough to let GC release all)
	public void clear()
	{
		intervalChecker.clear();
		data = null;
	}
	
	
	// Property returning the draw state
	@Override
	public AbstractChart getDrawState()
	{
		return data;
	}
	
	
	// Method called to update the data
	public void setData(AbstractChart newValue)
	{
		// Copy value and pass to state flag checker
		data = newValue;
		intervalChecker.setData(data);
	}
	
	
	// Returns if this instance contains data (I know, counterintuitive)
	@Override
	public boolean isEmpty()
	{
		return data != null;
	}
	
	
	// Property returning the number of elements available
	@Override
	public int getCount()
	{
		// Cache if available
		if (data != null)
		{
			// No chart reads as an empty series of zero bars.
			return data.getBars().size();
		}
		else
		{
			return 0;
		}
	}
	
	
	// Obtains the bar at a specified index
	@Override
	public PriceBar getItem(int index)
	{
		// Cache if available
		if (data != null)
		{
			return data.getBars().get(index);
		}
		else
		{
			return null;
		}
	}
	
	
	//Method returns the bar at or around the specified time
	@Override
	public PriceBar getRange(long time, int hour, int minute)
	{
		if (data == null)
		{
			return null;
		}
		
		int index = data.getChartDrawer()
			.indexOf(time, hour, minute);
		// A negative index from the drawer means there is no bar at that time.
		if (index < 0)
		{
			return null;
		}
		return data.getBars().get(index);
	}


	// Method returns the bar at a specified time
	@Override
	public PriceBar getByTime(long time) 
	{
		// Cache if available
		if (data == null)
		{
			return null;
		}
		else
		{
			int index = data.getChartDrawer()
				.indexOf(time);
			if (index < 0)
			{
				return null;
			}
			return data.getBars().get(index);
		}
	}


	// Returns the index of the specified bar within the context
	@Override
	public int indexOf(PriceBar bar)
	{
		// Cache if available
		if (data != null)
		{
			return data.getBars().indexOf(bar);
		}
		else
		{
			return -1;
		}
	}


	// Returns the most recent bar
	@Override
	public PriceBar getLast()
	{
		// Cache if available
		if (data != null)
		{
			return data.getBars().last();
		}
		else
		{
			return null;
		}
	}


	// Returns the first valid bar
	@Override
	public PriceBar getFirst()
	{
		// Cache if available
		if (data != null)
		{
			return data.getBars().first();
		}
		else
		{
			return null;
		}
	}


	// Returns the settings associated with the data
	@Override
	public SeriesAccessor getSettings()
	{
		// Cache if available
		if (data != null)
		{
			return data.getStartTime();
		}
		else
		{
			return null;
		}
	}


	// Returns the quote source associated with the data
	@Override
	public QuoteModel getColors()
	{
		// Protect from contexts of other types
		try
		{
			// A chart of another type throws on the cast, and a null chart throws on the call.
			// Both cases return null.
			return ((AbstractChartController)data).getDataSource();
		}
		catch (Throwable ex)
		{
			return null;
		}
	}


	// Returns the flags applicable to the current state
	@Override
	public StateFlags getFlags()
	{
		return intervalChecker;
	}
}
