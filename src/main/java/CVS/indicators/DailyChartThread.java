package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Thread that replaces the daily chart of a DailyWeightedMovingAverage, off the event thread.
 */
class DailyChartThread extends WorkerThread
{
	final DailyWeightedMovingAverage owner;
	private AbstractChart chart;

	DailyChartThread(DailyWeightedMovingAverage owner, String name, AbstractChart chart)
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
		owner.attachDailyChart(chart);
	}
}
