/*
 * Timer task that reports a pending timeout to the observer behind its watch.
 */
package CVS.q.u.crossorder;

import CVS.util.ScheduledTask;

class ObserverTimeoutTask extends ScheduledTask
{
	final OrderWatch owner;

	ObserverTimeoutTask(OrderWatch owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void execute() {
		this.owner.owner.onTimeout();
	}
}
