package CVS.contractdetails;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * the worker loading the high/low values from server.
 */
class HighLowWorker extends WorkerThread {

	final HighLowPane pane;

	HighLowWorker(HighLowPane p, String name) {
		super(name);
		Objects.requireNonNull(p);
		pane = p;
	}

	/**
	 * computes the values based on the contract
	 */
	@Override
	public void doWork() {
		// Runs the server loads and table fill on this worker rather than on the caller of start.
		pane.loadHighLows();
	}

}
