/*
 * Deferred hide step: when MarkToMarketTooltip.hideTooltip is called off the event thread it
 * queues this task, which repeats the call there and reports any failure.
 */
package CVS.opm.mmtooltip;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class MarkToMarketHideTask extends RunnableTask  {
	final MarkToMarketTooltip owner;
	
	public MarkToMarketHideTask(MarkToMarketTooltip owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void execute() {
		try {
			owner.hideTooltip();
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - MM tooltip controller - hide tooltip");
		}
	}


}
