/*
 * Timer callback that runs ContingencyManager.processPending on each tick of the 100 ms schedule
 * set by that manager.
 */
package CVS.orderentry2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ContingencyTimerTask extends ScheduledTask {
	final ContingencyManager manager;

	ContingencyTimerTask(ContingencyManager owner) {
		super();
		Objects.requireNonNull(owner);
		this.manager = owner;
	}

	@Override
	public void execute() {
		this.manager.processPending();
	}
}
