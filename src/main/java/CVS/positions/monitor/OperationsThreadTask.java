/*
 * ReloadScheduler submits this task to the operations manager; running it calls
 * executeInOperationsThread, which hands the queued reloads to the Swing thread.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class OperationsThreadTask extends RunnableTask{
	final ReloadScheduler owner;
	
	OperationsThreadTask(ReloadScheduler owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.executeInOperationsThread();
	}
}
