package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 *	Provides a prepared data source for one of the forward curves
 *	in a forward curve group.
 */
public class CurveSeries extends LifecycleObject implements CurveSourceListener
{
	/**
	 *	Forwards series update to client components.
	 */
	private ObjectList listeners;

	/**
	 *	Extracts data points from source.
	 */
	private PointCollector collector;

	/**
	 *	Configuration for this series.
	 */
	private CurveDescriptor descriptor;

	/**
	 *	Provides data points for this series.
	 */
	private CurveSource source;

	/**
	 *	Cached lowest value of the points.
	 */
	private double minValue;

	/**
	 *	Cached highest value of the points.
	 */
	private double maxValue;

	/**
	 *	Cached earliest time of the points.
	 */
	private long minTime;

	/**
	 *	Cached latest time of the points.
	 */
	private long maxTime;

	/**
	 *	Creates a data source for the requested curve.
	 *
	 *	@param	descriptor	Description of the curve which this object
	 *						provides data for.
	 */
	public CurveSeries(CurveDescriptor descriptor)
	{
		this.descriptor = descriptor;
		collector = new PointCollector(this);

		// NaN and Long.MAX_VALUE mark that no points have been scanned yet. They remain when the
		// source yields no points.
		maxValue = Double.NaN;
		minValue = Double.NaN;
		maxTime = Long.MAX_VALUE;
		minTime = Long.MAX_VALUE;

		// The source is obtained from the factory and given back through releaseSource in release.
		source = CurveSourceFactory.getInstance().createSource(descriptor);
		source.addListener(this);

		listeners = new ObjectList(1);
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release()
	{
		if (this.isReleased())
		{
			return;
		}

		// Series listeners are dropped before the source is detached.
		listeners.release();

		synchronized (this)
		{
			// The source is detached under the lock. After that, onSourceUpdated sees a different
			// source and ignores the update.
			if (source != null)
			{
				source.removeListener(this);
				CurveSourceFactory.getInstance().releaseSource(source);
				source = null;
			}
		}

		// The collector is released only after the source can no longer fill it.
		collector.release();

		super.release();
	}

	/**
	 *	Returns the series from which the data points for this series
	 *	are generated.
	 *
	 *	@return The description of this series.
	 */
	public CurveDescriptor getSeries()
	{
		return descriptor;
	}

	/**
	 *	Returns the lowest value of the series points.
	 *
	 *	@return The lowest value for this series.
	 */
	public double getMinValue()
	{
		return minValue;
	}

	/**
	 *	Returns the highest value of the series points.
	 *
	 *	@return The highest value for this series.
	 */
	public double getMaxValue()
	{
		return maxValue;
	}

	/**
	 *	Returns the earliest time of the series points.
	 *
	 *	@return The earliest time for this series.
	 */
	public long getMinTime()
	{
		return minTime;
	}

	/**
	 *	Returns the latest time of the series points.
	 *
	 *	@return	The latest time for this series.
	 */
	public long getMaxTime()
	{
		return maxTime;
	}

	/**
	 *	Gets the list of points from this source.
	 *
	 *	@return All data points for this source.
	 */
	public ObjectListView getPoints()
	{
		return collector.getPoints();
	}

	/**
	 *	Updates this series by refreshing points.
	 */
	public void refresh()
	{
		// A released series has no source, so refresh does nothing on it.
		if (source != null)
		{
			collector.clear();
			source.populate(collector);
			collector.sort();
			// The bounds are reset before the scan so bounds from the old points don't carry over.
			maxValue = Double.NaN;
			minValue = Double.NaN;
			maxTime = Long.MAX_VALUE;
			minTime = Long.MAX_VALUE;

			ObjectListView points = collector.getPoints();

			for (int i=0;i<points.size();i++)
			{
				CurvePoint point = (CurvePoint)points.get(i);
				minValue = DoubleUtils.minIgnoreNaN(minValue, point.value);
				maxValue = DoubleUtils.maxIgnoreNaN(maxValue, point.value);
				minTime = LongBounds.min(minTime, point.time);
				maxTime = LongBounds.max(maxTime, point.time);
			}
		}
	}

	/* (non-Javadoc)
	 * @see CurveSourceListener#onSourceUpdated(CurveSource)
	 */
	@Override
	public void onSourceUpdated(CurveSource newSource)
	{
		// Updates from any source other than the current one are ignored, including all updates
		// after release.
		if (newSource != source)
		{
			return;
		}

		// The clear, populate and sort steps run under the collector lock so the list is rebuilt
		// as one step.
		synchronized (collector)
		{
			collector.clear();
			newSource.populate(collector);
			collector.sort();
		}

		maxValue = Double.NaN;
		minValue = Double.NaN;
		maxTime = Long.MAX_VALUE;
		minTime = Long.MAX_VALUE;

		ObjectListView points = collector.getPoints();

		for (int i=0;i<points.size();i++)
		{
			CurvePoint point = (CurvePoint)points.get(i);
			minValue = DoubleUtils.minIgnoreNaN(minValue, point.value);
			maxValue = DoubleUtils.maxIgnoreNaN(maxValue, point.value);
			minTime = LongBounds.min(minTime, point.time);
			maxTime = LongBounds.max(maxTime, point.time);
		}

		// Listeners are told only after the points and bounds are both updated.
		notifyListeners();
	}

	/**
	 *	Adds a listener to this object.
	 *
	 *	@param	listener	Listener for series updates.
	 */
	public void addListener(CurveSeriesListener listener)
	{
		listeners.add(listener);
	}

	/**
	 *	Removes a listener from this object. If the listener
	 *	is not currently attached to this object, nothing will happen.
	 *
	 *	@param	listener	Listener for series updates.
	 */
	public void removeListener(CurveSeriesListener listener)
	{
		// Removal matches by identity, not by equals.
		listeners.removeIdentity(listener);
	}

	/**
	 *	Notifies listeners that content has been updated.
	 */
	private void notifyListeners()
	{
		for (int i=0;i<listeners.size();i++)
		{
			CurveSeriesListener listener = (CurveSeriesListener)listeners.get(i);
			listener.onSeriesChanged(this);
		}
	}
}
