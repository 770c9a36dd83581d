/*
 * Observes an adaptor installation job, forwards its progress to a ProgressListener and lets
 * another thread block in awaitFinished until taskStopped or operationFailed calls signalFinished.
 * After that wait, hasFailed and getErrorMessage give the outcome. They start out as failed with a
 * generic message, so only taskStopped turns the result into success.
 */
package galrivel.roe.launcher;

import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.util.ErrorReporter;
import CVS.order.event.ProgressListener;

import java.util.Objects;

class AdaptorInstaller implements ITaskObserver {

	private ProgressListener progress;
	private int taskLength;
	private int completed;
	private IJob job;
	private boolean failed;
	private String errorMessage;
	private Object lock;
	private boolean finished;

	AdaptorInstaller(final RoeLauncher owner, ProgressListener progress) {
		super();

		Objects.requireNonNull(owner);

		this.progress = progress;
		taskLength = 0;
		completed = 0;

		lock = new Object();
		failed = true;
		errorMessage = "Installation error";
		finished = false;
	}

	/**
	 * Returns completed divided by taskLength, so 50 of 200 gives 0.25. A length of zero or less
	 * yields 0.0 instead of dividing by zero.
	 */
	private double progressFraction() {
		if (taskLength <= 0)
			return 0.0d;

		double dCompleted = completed;

		return dCompleted / taskLength;
	}

	private void signalFinished() {
		synchronized (lock) {
			finished = true;
			lock.notifyAll();
		}
	}

	public void awaitFinished() {
		synchronized (lock) {
			// The wait sits in a loop on the shared lock to cover spurious wakeups; an interrupt
			// is only reported, and the wait resumes.
			while (!finished) {
				try {
					lock.wait();
				} catch (InterruptedException ex) {
					ErrorReporter.report(ex, getClass());
				}
			}
		}
	}

	public boolean hasFailed() {
		return failed;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void cancel() {
	}

	@Override
	public IJob getJob() {
		return job;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void operationFailed(int taskId, String errorMessage) {
		this.errorMessage = errorMessage;
		failed = true;
		signalFinished();
	}

	@Override
	public void operationStarted(int taskId, String message) {
	}

	@Override
	public void operationStopped(int taskId, String message) {
	}

	@Override
	public void release() {
	}

	@Override
	public void setJob(IJob job) {
	}

	@Override
	public void setRestartText(String text) {
	}

	@Override
	public void setTaskLength(int taskLength) {
		this.taskLength = taskLength;
	}

	@Override
	public void taskProgress(int percentage) {
		// The reported value is stored as a count against taskLength and is not used as a fraction
		// directly.
		completed = percentage;
		progress.update(progressFraction(), "Installing adaptor...");
	}

	@Override
	public void taskStarted() {
		progress.start();
		progress.update(0.0d, "Installing adaptor...");
	}

	@Override
	public void taskStopped() {
		progress.advance();
		failed = false;
		errorMessage = "";
		signalFinished();
	}

}
