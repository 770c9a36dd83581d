/*
 * Calls the controller's hideTooltip when executed; any failure is reported through ErrorReporter
 * rather than thrown to whatever runs the task.
 */
package CVS.positions.monitor;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that hides the bid/ask tooltip
 */
class TooltipHideTask extends RunnableTask{
	final BidAskTooltipController controller;
	
	public TooltipHideTask(BidAskTooltipController controller) {
		super();
		Objects.requireNonNull(controller);
		this.controller = controller;
	}

	@Override
	public void execute() {
		try{
			controller.hideTooltip();
		}catch(Throwable t){
			ErrorReporter.report(t, getClass(), "OPM - bid/ask tooltip controller - hide tooltip");
		}
	}
}
