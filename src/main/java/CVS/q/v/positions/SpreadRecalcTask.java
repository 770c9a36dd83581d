/*
 * Runs SpreadPricer.recalculate and marks itself EXECUTED afterwards; SpreadPricer.refresh checks
 * that state to avoid queuing the task twice and calls reset before queuing it again.
 */
package CVS.q.v.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

class SpreadRecalcTask extends RunnableTask {

	private SpreadState state;
	
	final SpreadPricer pricer;
	
	public SpreadRecalcTask(final SpreadPricer pricer) {
		super();
		
		this.state = SpreadState.INITED;
		
		this.pricer = Objects.requireNonNull(pricer);
	}
	
	public SpreadState getState() { return this.state; }
	
	public void reset() {
		this.state = SpreadState.INITED;
	}

	@Override
	public	void execute() {
		this.pricer.recalculate();

		this.state = SpreadState.EXECUTED;
	}

}
