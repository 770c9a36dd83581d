/*
 * Owns the PollWorker thread for a TimeSalesPane. start launches a fresh worker unless already
 * running; stop clears the volatile running flag and waits for the worker to end; cancel only
 * clears the flag. The worker reads running and intervalMillis from here.
 */
package CVS.timesales;

import CVS.util.WorkerThread;

import java.util.Objects;

class PollingTimer {

	volatile boolean running;
	int intervalMillis;
	final TimeSalesPane owner;
	private PollWorker worker;
	
	public PollingTimer(TimeSalesPane owner, int intervalMillis) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.intervalMillis = intervalMillis;
		running = false;
	}

	/**
	 * Stop polling and hang till worker terminates
	 */
	public void stop() {
		if (running) {
			running = false;
			awaitWorker();
		}
	}

	private void awaitWorker() {
		while (!worker.getState().equals(Thread.State.TERMINATED)) {
			try {
				// Checks every third of the interval, so 900 ms polls each 300 ms.
				WorkerThread.sleep(intervalMillis / 3);
			} catch (Exception e) {}
		}
	}

	public void start() {
		if (running)
			return;
		
		running = true;
		worker = new PollWorker(this);
		worker.start();
	}
	
	/**
	 * Stop polling but do not hang
	 */
	public void cancel() {
		running = false;
	}
}
