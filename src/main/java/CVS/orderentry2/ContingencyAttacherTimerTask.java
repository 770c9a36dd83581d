/*
 * Timer callback that runs the owning attacher's processPending on each scheduled tick.
 */
package CVS.orderentry2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ContingencyAttacherTimerTask extends ScheduledTask {
	final ContingencyAttacher manager;

	ContingencyAttacherTimerTask(ContingencyAttacher manager) {
		super();
		Objects.requireNonNull(manager);
		this.manager = manager;
	}

	@Override
	public void execute() {
		this.manager.processPending();
	}
}
