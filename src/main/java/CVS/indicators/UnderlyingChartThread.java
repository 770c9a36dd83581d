package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Thread that replaces the underlying futures chart of an ImpliedVolatility study, off the event
 * thread.
 */
class UnderlyingChartThread extends WorkerThread
{
	final ImpliedVolatility owner;
	private AbstractChart chart;

	UnderlyingChartThread(ImpliedVolatility owner, String name, AbstractChart chart)
	{
		super(name);
		this.owner = Objects.requireNonNull(owner);
		this.chart = chart;
	}

	@Override
	public void doWork()
	{
		// The old listener and pricing model are released before new ones are created.
		owner.releaseResources();
		owner.refreshUnderlying(chart);
	}
}
