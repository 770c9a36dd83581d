/*
 * Runs SimplePricer.recalculate and marks itself EXECUTED afterwards; SimplePricer.refresh checks
 * that state to avoid queuing the task twice and calls reset before queuing it again.
 */
package CVS.q.v.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

class SimpleRecalcTask extends RunnableTask {

	private SimpleState state;
	
	final SimplePricer pricer;
	
	public SimpleRecalcTask(final SimplePricer pricer) {
		super();
		
		this.state = SimpleState.INITED;
		
		this.pricer = Objects.requireNonNull(pricer);
	}
	
	public SimpleState getState() { return this.state; }
	
	public void reset() {
		this.state = SimpleState.INITED;
	}

	@Override
	public	void execute() {
		this.pricer.recalculate();

		this.state = SimpleState.EXECUTED;
	}

}
