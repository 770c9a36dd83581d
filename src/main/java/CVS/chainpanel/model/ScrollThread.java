package CVS.chainpanel.model;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Thread, which scrolls the list.
 */
class ScrollThread extends WorkerThread {

	/**
	 * The tick task.
	 */
	private ScrollTick tick;
	
	/**
	 * The owner.
	 */
	final DropdownScroll owner;
	
	/**
	 * Constructor.
	 * @param owner DropdownScroll the scroll button.
	 */
	public ScrollThread(DropdownScroll owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		tick = new ScrollTick(this);
	}
	
	/**
	 * Stop the receiver.
	 */
	@Override
	public void markFinished() {
		// Repeated calls do nothing.
		if (isFinished()) {
			return;
		}
		super.markFinished();
	}
	
	/**
	 * Execute the work of the worker thread.
	 */
	@Override
	public void doWork() {
		try {
			ScrollTick tick = this.tick;
			while (!isFinished()) {
				// The first step happens at once, then one step every 500 ms while the button is
				// held.
				SwingUtils.runLargeOperation(tick);
				long millis = 500;
				Thread.sleep(millis);
			}
		}
		catch (Throwable t) {
			// An interrupted sleep ends the loop here and is reported.
			ErrorReporter.report(t, getClass(), "QCCB - dropdown scroll - scroll thread");
		}
	}
	
}
