/*
 * Imitates live quote changes in the preview table by asking its highlight controller to flash
 * fixed groups of cells every half second. startHighlighting sets the running flag and starts the
 * worker. doWork then loops until stopHighlighting clears the flag and waits for the loop to end.
 */
package CVS.ui.options;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Responsible to periodically highlight cells of the table; only used for
 * demo/preview. 
 */
class HighlightThread extends WorkerThread {
	/**
	 * Volatile, so the worker sees a stop request made from another thread.
	 */
	private volatile boolean running;
	final Entry entry;

	/**
	 * Constructs HighlightThread.
	 * 
	 * @param entry preview table whose cells get highlighted
	 */
	public HighlightThread(Entry entry) {
		super("AO - preferrences highlight");
		this.entry = Objects.requireNonNull(entry);
	}

	@Override
	public void doWork() {
		while (running) {
			// Math.random() * 7 lies in [0, 7), so rounding gives 0 to 7, with 0 and 7 half as
			// likely as the other values. A result of 6 or 7 requests nothing, leaving a quiet
			// round.
			long rnd = Math.round(Math.random() * 7);
			if (rnd == 0) {
				entry.highlightController.requestCell(0, 2);
				entry.highlightController.requestCell(0, 0);
				entry.highlightController.requestCell(0, 5);
				entry.highlightController.requestCell(0, 9);				
			} else if (rnd == 1) {
				entry.highlightController.requestCell(0, 2);
				entry.highlightController.requestCell(0, 3);
				entry.highlightController.requestCell(0, 5);
				entry.highlightController.requestCell(0, 8);
			} else if (rnd == 2) {
				entry.highlightController.requestCell(1, 1);
				entry.highlightController.requestCell(1, 2);
				entry.highlightController.requestCell(1, 0);
				entry.highlightController.requestCell(3, 6);
				entry.highlightController.requestCell(4, 8);
				entry.highlightController.requestCell(3, 5);
				entry.highlightController.requestCell(4, 9);
			} else if (rnd == 3) {
				entry.highlightController.requestCell(1, 1);
				entry.highlightController.requestCell(1, 2);
				entry.highlightController.requestCell(1, 3);
				entry.highlightController.requestCell(1, 0);
				entry.highlightController.requestCell(1, 6);
				entry.highlightController.requestCell(1, 7);
				entry.highlightController.requestCell(3, 5);
				entry.highlightController.requestCell(3, 9);
			} else if (rnd == 4) {
				entry.highlightController.requestCell(2, 1);
				entry.highlightController.requestCell(2, 3);
				entry.highlightController.requestCell(2, 6);
			} else if (rnd == 5) {
				entry.highlightController.requestCell(2, 1);
				entry.highlightController.requestCell(4, 5);
				entry.highlightController.requestCell(2, 6);
			}
			// Checked again, so a stop request made while the cells were being requested skips the
			// sleep.
			if (!running) {
				break;
			}
			try {
				Thread.sleep(500);
			} catch (Throwable e) {
				// Ignoring exception
			}
		}
	}

	/**
	 * Starts HighlightThread.
	 */
	public void startHighlighting() {
		running = true;
		start();
	}

	/**
	 * Stops HighlightThread.
	 */
	public void stopHighlighting() {
		// Clears the flag, then joins, so the caller waits until the loop has exited, which takes
		// at most about one 500 ms sleep.
		running = false;
		try {
			join();
		} catch (Throwable t) {
			// Ignoring exception
		}
	}
}
