package app.pricing.book;

import CVS.util.WorkerThread;

/**
 * Ensures the constant evaluation and price computation.
 */
class EvaluationThread extends WorkerThread {
	final PricingEngine engine;
	
	/**
	 * Creates a new thread designed to perform constant
	 * instrument positions data evaluation.
	 *
	 * @param engine the engine responsible with the prices computation
	 */
	public EvaluationThread(PricingEngine engine) {
		super("MMEngine");
		
		this.engine = engine;
	}
	
	/**
	 * Marks this Thread as <i>finished</i>.
	 */
	@Override
	public void markFinished() {
		// Avoid duplication
		if(isFinished())
			return;	
		
		super.markFinished();
	}
	
	/**
	 * Performs the routine described by the current object.
	 */
	@Override
	public void doWork() {
		// Each cycle is one evaluate call plus a 100 ms pause, so the period grows with evaluation
		// time. Anything thrown during the pause, such as an interrupt, ends the loop.
		while(!isFinished()) {
			// Evaluate the market maker books
			engine.evaluate();
			
			try {
				// Wait the specified interval
				Thread.sleep(100);
			} catch(Throwable thr) {
				break;
			}
		}
	}
	
}
