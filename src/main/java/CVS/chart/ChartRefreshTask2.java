/*
 * Scheduled task that, each time it runs, resets the tooltip manager it was created for.
 */
package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ChartRefreshTask2 extends ScheduledTask {
	final TooltipManager owner; //This reference
	
	ChartRefreshTask2(final TooltipManager owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void execute() {
		owner.reset();
	}
}
