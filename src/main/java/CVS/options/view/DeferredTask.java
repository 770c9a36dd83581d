/*
 * Scheduled task that, when run, queues its TimeBar's refreshTooltip through
 * SwingUtils.invokeLater, instead of refreshing immediately.
 */
package CVS.options.view;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class DeferredTask extends ScheduledTask {
	
	final TimeBar target;

	DeferredTask(final TimeBar target) {
		
		Objects.requireNonNull(target);
		this.target = target;
	}

	@Override
	public void execute() {
		
		SwingUtils.invokeLater(target::refreshTooltip);
	}
}
