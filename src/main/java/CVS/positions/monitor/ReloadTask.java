/*
 * Task that ReloadScheduler queues to the Swing thread; running it drains the scheduler's reload
 * queue and runs each queued task.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReloadTask extends RunnableTask{
	final ReloadScheduler owner;
	
	ReloadTask(ReloadScheduler owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.executeReload();
	}
}
