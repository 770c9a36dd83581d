/*
 * Queued task holding a non-null OrderDetailsCommand; running it makes the command emit its
 * current detail again.
 */
package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
	final OrderDetailsCommand owner;
	
	RefreshTask(OrderDetailsCommand owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void execute() { owner.showDetail(); }
}
