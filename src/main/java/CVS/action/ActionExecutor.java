/*
 * Runs Action2 objects either on the caller's thread, returning perform's value, or via a queue
 * drained by one lazily started ActionWorker, with each queued action's ResultListener held in a
 * table keyed by the action until the worker pops it.
 */
package CVS.action;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.Queue2;

public class ActionExecutor extends LifecycleObject {

	Queue2 queue = new Queue2();

	NullSafeHashtable listeners = new NullSafeHashtable();

	private ActionWorker worker;

	public void release() {

		if (isReleased2()) {

			return;
		}

		if (worker != null) {

			worker.markFinished();
		}

		listeners.clear();
		queue.destroy();

		super.release();
	}

	public void submit(Action2 action, ResultListener listener) {

		synchronized (this) {

			// Checked under the lock so two first submits cannot each start a worker.
			if (worker == null) {
				worker = new ActionWorker(this, "Action Executor");
				worker.start();
			}
		}

		// Stored before the push; reversed, the worker could pop the action first and find no
		// listener.
		listeners.put(action, listener);
		queue.push(action);
	}

	public Object execute(Action2 action) {

		if ((action == null) || action.isDone()) {

			return null;
		}

		ActionLogger.logStart(action);

		// No delegate: the tracker only records whether any result had status 2, for the end log
		// line.
		OutcomeTracker listener = new OutcomeTracker(null);

		Object ret = action.perform(listener);

		action.markDone();

		ActionLogger.logEnd(action, listener.isOk());

		return ret;
	}

	/**
	 * Callers' other names: with a listener the action is queued (submit), without one it runs on
	 * the caller's thread and returns its value (execute).
	 */
	public void execute(Action2 action, ResultListener listener) {

		submit(action, listener);
	}

	public void send(Action2 action, ResultListener listener) {

		submit(action, listener);
	}

	public void perform(Action2 action, ResultListener listener) {

		submit(action, listener);
	}

	public void run(Action2 action, ResultListener listener) {

		submit(action, listener);
	}

	public Object submit(Action2 action) {

		return execute(action);
	}

	public Object perform(Action2 action) {

		return execute(action);
	}

	public Object performAction(Action2 action) {

		return execute(action);
	}

	public Object dispatch(Action2 action) {

		return execute(action);
	}

}
