/*
 * Queued by SpreadPricer's constructor to run reprice, which fetches both quotes, builds the
 * calculator and publishes the first result.
 */
package CVS.q.v.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

class SpreadRefreshTask extends RunnableTask {
	
	final SpreadPricer pricer;
	
	SpreadRefreshTask(final SpreadPricer pricer) {
		super();

		this.pricer = Objects.requireNonNull(pricer);
	}

	@Override
	public void execute() {
		
		this.pricer.reprice();
	}
}
