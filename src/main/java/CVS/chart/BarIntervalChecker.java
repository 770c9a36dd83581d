package CVS.chart;

import CVS.chart.orderentry.StateFlags;

import java.util.Objects;

// Returns a state flags implement that determines the visibility and
// availability of orders based on the current bar period

class BarIntervalChecker implements StateFlags
{
	private AbstractChart data;			// data source


	// Initializes a new instance of the class
	public BarIntervalChecker(OrderChartModule owner, AbstractChart data)
	{
		// Check an owner was supplied
		Objects.requireNonNull(owner);
		
		// Setup fields
		this.data = data;
	}


	// Method called to free all references
	public void clear()
	{
		// Clear data
		data = null;
	}


	// Method called to update the data
	public void setData(AbstractChart newValue)
	{
		this.data = newValue;
	}


	private ChartDescriptor getInterval()
	{
		// Check for no data
		if (data == null)
		{
			return null;
		}

		SeriesDescriptor descriptor = data.getSymbolInfo();
		if (descriptor == null)
		{
			return null;
		}

		// Return the descriptor
		return descriptor.getChartDescriptor();
	}


	private PFChartSpec getPeriodSettings() 
	{
		// Check for no data
		if (data == null)
		{
			return null;
		}

		SeriesDescriptor descriptor = data.getSymbolInfo();
		if (descriptor == null)
		{
			return null;
		}

		// Return the descriptor
		return descriptor.getPfDescriptor();
	}


	// Returns if the orders scale is selectable within
	// the current interval
	@Override
	public boolean isSelectable()
	{
		// Depends only on the point-and-figure descriptor, not on the bar interval.
		return getPeriodSettings() != null;
	}


	// Returns if the orders scale visible in the current interval
	@Override
	public boolean isVisible()
	{
		// Get bar interval
		ChartDescriptor interval = getInterval();
		// Visible only for daily charts. No chart, symbol info or descriptor means hidden. Codes
		// are compared case-sensitively.
		if (interval == null)
		{
			return false;
		}

		// Is the chart daily?
		return interval.getCode().equals("day");
	}


	// Returns if the order entry system is active (can be dragged)
	@Override
	public boolean isActive()
	{
		// Get bar interval
		ChartDescriptor interval = getInterval();
		// Draggable only on weekly or monthly charts. So a daily chart shows orders that cannot be
		// dragged, and weekly or monthly ones are draggable but not visible.
		if (interval == null)
		{
			return false;
		}

		// Is the chart weekly or monthly?
		return interval.getCode().equals("week") ||
			interval.getCode().equals("month");
	}
}
