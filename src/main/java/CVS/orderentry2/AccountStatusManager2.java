/*
 * Runs QuoteTask objects in batches. queueUpdates appends tasks to statusUpdates.
 * updateAllStatuses moves them, under that list's lock, into statuses and hands the batch to an
 * Owner built around this consumer. accept casts each object it receives to QuoteTask and runs it
 * through updateStatus. There, a failing task is reported rather than propagated.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.UpdateConsumer;
import CVS.util.ErrorReporter;
import CVS.util.Owner;

import java.util.Objects;

class AccountStatusManager2 extends LifecycleObject implements UpdateConsumer {
	private ObjectList statusUpdates = new ObjectList();//worker list
	private ObjectList statuses = new ObjectList();//worker list
	private Owner statusWorker = new Owner("AccountStatusManager", this);

	public AccountStatusManager2(final AccountStatusManager owner) {
		super();
		Objects.<AccountStatusManager>requireNonNull(owner);
	}

	@Override
	public void release() {
		if (isReleased2()) return;

		// The worker is released before the two lists it draws from, so it is stopped before they
		// go away.
		statusWorker.release();//stop processing
		statuses.release();
		statusUpdates.release();
		super.release();
	}

	public void queueUpdates(final ObjectListView tasks) {
		statusUpdates.addAll(tasks);
	}

	public void updateAllStatuses() {
		try {
			synchronized (statusUpdates) {
				//all queued orders will be updated in a batch
				statuses.addAll(statusUpdates.getView());
				//clear tasks that were already processed
				statusUpdates.clear();
			}
			// This runs outside the lock, so new tasks can be queued while the batch executes. If
			// execute throws, the clear below is skipped: the old batch stays in statuses and is
			// handed over again with the next one.
			statusWorker.execute(statuses.getView());
			statuses.clear();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OE - update all the accounts status");
		}
	}

	public void updateStatus(final QuoteTask task) {
		try {
			task.execute();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OE - update the accounts status");
		}
	}

	@Override
	public void accept(final Object o) {
		// The cast happens before updateStatus's try block, so a non-QuoteTask argument throws
		// ClassCastException to the caller rather than being reported.
		updateStatus((QuoteTask)o);
	}

}
