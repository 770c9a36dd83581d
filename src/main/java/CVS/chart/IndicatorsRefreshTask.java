/*
 * Timer job that, on each run, makes its container reset every indicator's values through
 * refreshIndicators.
 */
package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

class IndicatorsRefreshTask extends ScheduledTask {
	final IndicatorsContainer container; //Owning container
	
	IndicatorsRefreshTask(IndicatorsContainer container) {
		this.container = Objects.requireNonNull(container);
	}
	
	@Override
	public void execute() {
		container.refreshIndicators(); //callback
	}
}
