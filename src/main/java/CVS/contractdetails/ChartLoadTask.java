package CVS.contractdetails;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * task loading the chart from server
 */
class ChartLoadTask extends RunnableTask {

	final ChartData chartData;

	/**
	 * Rejects null here, so the task never runs without chart data.
	 */
	ChartLoadTask(ChartData d) {
		super();
		Objects.requireNonNull(d);
		this.chartData = d;
	}

	/**
	 * do the load
	 */
	@Override
	protected void execute() {
		chartData.loadData();
	}

}
