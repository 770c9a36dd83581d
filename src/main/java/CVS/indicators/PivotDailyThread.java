package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Thread that replaces the daily chart of a PivotPoints, off the event thread.
 */
class PivotDailyThread extends WorkerThread
{
	final PivotPoints owner;
	private AbstractChart chart;

	PivotDailyThread(PivotPoints owner, String name, AbstractChart chart)
	{
		super(name);
		this.owner = Objects.requireNonNull(owner);
		this.chart = chart;
	}

	@Override
	public void doWork()
	{
		// The earlier daily chart is marked done before a new one is requested.
		owner.clearDailyChart();
		owner.requestDailyChart(chart);
	}
}
