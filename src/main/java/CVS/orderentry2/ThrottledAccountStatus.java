/*
 * Coalesces QuoteTask requests and runs them in batches at most about every 100 ms. queueStatus
 * accepts a task only if an equal one is not already pending, using the HashSet for the check and
 * the list for order. Each execute hands the pending tasks to an AccountStatusManager2 and runs
 * them in one batch, timed with MMComputationMonitor. The list and the set are changed together
 * under the pendingQueue lock.
 */
package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.test.MMComputationMonitor;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.HashSet;
import java.util.Objects;

class ThrottledAccountStatus extends ScheduledTask {
	private ObjectList pendingQueue = new ObjectList();
	private HashSet queuedAccounts = new HashSet();
	private long lastUpdateTime;
	private AccountStatusManager2 statusManager;

	public ThrottledAccountStatus(final AccountStatusManager owner) {
		super();
		statusManager = new AccountStatusManager2(Objects.<AccountStatusManager>requireNonNull(owner));
	}
	
	@Override
	public void cancelSafely() {
		// A second cancel is a no-op.
		if (isCancelled()) return;
		statusManager.release();
		synchronized (pendingQueue) {
			queuedAccounts.clear();
			pendingQueue.release();
		}
		super.cancelSafely();
	}

	public void queueStatus(final QuoteTask task) {
		synchronized (pendingQueue) {
			if (!queuedAccounts.contains(task)) {
				queuedAccounts.add(task);
				pendingQueue.add(task);
			}
		}
	}

	@Override
	public void execute() {
		// lastUpdateTime starts at 0, so the first call passes. An empty queue returns before
		// lastUpdateTime is set, so the next tick can flush at once; after a flush, or a caught
		// failure, the following 100 ms are skipped.
		if (System.currentTimeMillis() - lastUpdateTime < 100L) {
			return;
		}
		try {
			if (pendingQueue.size() == 0) return;
			synchronized (pendingQueue) {
				//all queued orders/accounts will be updated in a batch
				statusManager.queueUpdates(pendingQueue.getView());//clear tasks that were already processed
				pendingQueue.clear();
				queuedAccounts.clear();
			}
			//start counting time here for account status updates:
			MMComputationMonitor.getInstance().start();
			statusManager.updateAllStatuses();
			MMComputationMonitor.getInstance().stop();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OE - update the accounts status");
		}
		lastUpdateTime = System.currentTimeMillis();
	}


}
