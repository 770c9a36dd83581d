package CVS.util;

import java.util.Objects;

import CVS.LifecycleObject;

class ProgressReporter extends LifecycleObject {

	/** The percentage of zipping progress. */
	private int progress;
	/** The listener object to be notified of zipping progress. */
	private ZipProgressListener listener;
	/** The task notifying the listener on a regular basis. */
	private ScheduledTask tickTask;

	
	public ProgressReporter(ZipTask owner, ZipProgressListener listener) {
		Objects.requireNonNull(owner);
		this.listener = listener;
		
		// Send an initial notification
		if (listener != null) {
			listener.onStart();
			// Create a timer task that will notify the listener on a regular basis
			this.tickTask = new ProgressTick(this);
			// The first tick fires immediately, then one fires every 500 ms on the timer thread.
			TimerRegistry.getInstance().getDefaultGroup().attachRepeating(tickTask, 0, 500);
		}
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		// Cancel the timer task
		if (tickTask != null) {
			// Cancelled before onFinish, so the finish notice is the last call the listener
			// receives from this reporter.
			this.tickTask.cancelSafely();
			this.tickTask = null;
		}
		
		// Send the final notification
		if (listener != null) {
			listener.onFinish();
		}
		this.listener = null;

		super.release();
	}
	
	
	// PUBLIC METHODS
	
	public void setProgress(int progress) {
		// Only stores the value. The listener sees it on the next tick, so several changes within
		// 500 ms reach it as one.
		if (this.progress == progress) return;

		this.progress = progress;
	}
	
	// PRIVATE METHODS
	
	final void notifyListener() {
		if (this.listener != null) {
			this.listener.onProgress(this.progress);
		}
	}

}
