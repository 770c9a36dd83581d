/*
 * Scheduled task that calls performReload on its ThrottledReloader, which the constructor requires
 * to be non-null.
 */
package CVS.opm.tradesummary;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask2 extends ScheduledTask {
	
	final ThrottledReloader owner;
	
	RefreshTask2(ThrottledReloader owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute() {
		this.owner.performReload();
	}
}
