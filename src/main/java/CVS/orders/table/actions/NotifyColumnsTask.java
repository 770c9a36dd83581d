/*
 * Deferred task that makes its monitor notify the listener; a null monitor fails at construction.
 */
package CVS.orders.table.actions;

import CVS.util.RunnableTask;

import java.util.Objects;

class NotifyColumnsTask extends RunnableTask {

	final ColumnsMonitor monitor;

	NotifyColumnsTask(ColumnsMonitor monitor) {
		super();
		this.monitor = Objects.requireNonNull(monitor);
	}

	@Override
	protected void execute() {
		monitor.notifyListener();
	}

}
