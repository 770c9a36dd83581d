package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.Sorter;

import java.util.Objects;

/**
 *	Stores the list of data points for a curve series.
 */
class PointCollector extends LifecycleObject implements PointSink
{
	/**
	 *	The storage where the points will be added.
	 */
	private ObjectList points;

	/**
	 *	Series for which the points apply.
	 */
	final CurveSeries series;

	/**
	 *	Creates a new collector.
	 */
	public PointCollector(CurveSeries initialSeries)
	{
		points = new ObjectList(0);
		series = Objects.requireNonNull(initialSeries);
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		points.release();
		super.release();
	}

	/* (non-Javadoc)
	 * @see PointSink#addPoint(CVS.contract.Contract, double, long)
	 */
	@Override
	public void addPoint(Contract contract, double value, long displayTime)
	{
		// Each point computes its time from the contract when it is created here. Points are
		// stored in arrival order until sort is called.
		CurvePoint point = new CurvePoint(contract, value, displayTime);

		this.points.add(point);
	}

	/**
	 *	Clears the contents of this collector.
	 */
	public void clear()
	{
		points.clear();
	}

	/**
	 *	Returns the current list of points.
	 *
	 *	@return The points currently stored in this collector.
	 */
	public ObjectListView getPoints()
	{
		return points.getView();
	}

	/**
	 *	Sorts the points by time. As we're adding contracts to this
	 *	collector, we can't assume that the order in which we receive
	 *	the contracts is the same as the time order.
	 */
	public void sort()
	{
		// Points with equal times compare as equal, so their relative order is left to the sorter.
		Sorter.sort(points, new CurvePointComparator(series));
	}
}
