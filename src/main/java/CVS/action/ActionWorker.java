/*
 * Background thread that repeatedly drains ActionExecutor's queue, running each action with its
 * own listener wrapped in an OutcomeTracker, then sleeps 10 ms and polls again until markFinished
 * clears running.
 */
package CVS.action;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class ActionWorker extends WorkerThread {

	final ActionExecutor executor;

	private volatile boolean running;

	public ActionWorker(ActionExecutor executor, String name) {
		super(name);

		Objects.requireNonNull(executor);
		this.executor = executor;
	}

	@Override
	public void markFinished() {

		if (isFinished()) {

			return;
		}

		running = false;

		super.markFinished();
	}

	@Override
	protected void doWork() {

		running = true;

		while (running) {

			Action2 action = null;

			// Drains until pop returns null.
			while ((action = (Action2) executor.queue.pop()) != null) {

				ResultListener listener = (ResultListener) executor
						.listeners.remove(action);

				OutcomeTracker tracker = new OutcomeTracker(listener);

				// Catching Throwable keeps the thread alive after a failing action; that action is
				// then neither marked done nor end-logged.
				try {

					if (!action.isDone()) {

						ActionLogger.logStart(action);

						action.perform(tracker);

						action.markDone();

						ActionLogger.logEnd(action, tracker.isOk());
					}

				} catch (Throwable e) {

					ErrorReporter.report(e, getClass());
				}
			}

			try {

				Thread.sleep(10);

			} catch (InterruptedException e) {
			}
		}
	}

}
