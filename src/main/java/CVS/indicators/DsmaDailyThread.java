package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Thread that replaces the daily chart of a DailySimpleMovingAverage, off the event thread.
 */
class DsmaDailyThread extends WorkerThread
{
	final DailySimpleMovingAverage owner;
	private AbstractChart chart;

	DsmaDailyThread(DailySimpleMovingAverage owner, String name, AbstractChart chart)
	{
		super(name);
		this.owner = Objects.requireNonNull(owner);
		this.chart = chart;
	}

	@Override
	public void doWork()
	{
		// The earlier daily chart is marked done before a new one is requested.
		owner.cancelPendingRequest();
		owner.requestDailyData(chart);
	}
}
