/*
 * Scheduled task that calls updateCurrentBlock on its TimeBar directly, on whichever thread runs
 * execute.
 */
package CVS.options.view;

import CVS.util.ScheduledTask;

import java.util.Objects;

final class DelegatingTask extends ScheduledTask {
	
	final TimeBar target;
	
	DelegatingTask(final TimeBar target) {
		
		Objects.requireNonNull(target);
		this.target = target;
	}
	
	@Override
	public void execute() {
		
		target.updateCurrentBlock();
	}
}
