/*
 * Queued by SimplePricer's constructor to run reprice, which fetches the quote and publishes the
 * first price.
 */
package CVS.q.v.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

class SimpleRefreshTask extends RunnableTask {
	
	final SimplePricer pricer;
	
	SimpleRefreshTask(final SimplePricer pricer) {
		super();

		this.pricer = Objects.requireNonNull(pricer);
	}

	@Override
	public void execute() {
		
		this.pricer.reprice();
	}
}
