/*
 * Task that runs ChartData.load when executed; a null owner is rejected at construction.
 */
package ladder.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {

	//Owner
	final ChartData owner;
	
	/**
	 * Basic Constructor
	 */
	RefreshTask(ChartData chartData) {
		
		Objects.requireNonNull(chartData);
		this.owner = chartData;
	}

	/**
	 * Run refresh
	 */
	@Override
	protected void execute() {
		this.owner.load();
	}
	
}
