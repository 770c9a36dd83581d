/*
 * Captures a strategy and an ActionResult when built and forwards the result to performAutoResume
 * only once execute runs, letting the call be queued as a task. The strategy must be non-null, but
 * the result may be anything, including null.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Calls the strategy's performAutoResume() method with the given result.
 */
class ApplyOrderUpdateTask extends RunnableTask {

	// fields...................................................................

	final Strategy strategy;
	private ActionResult order;

	// init.....................................................................

	public ApplyOrderUpdateTask(Strategy context, ActionResult order) {
		Objects.requireNonNull(context);
		this.strategy = context;
		this.order = order;
	}

	// RunnableTask overrides...................................................

	@Override
	protected void execute() {
		strategy.performAutoResume(order);
	}
}
