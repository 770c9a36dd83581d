/*
 * When run, asks the owning DrawingPrimitives to schedule a save; the owner must be non-null.
 */
package CVS.charts.primitives;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask extends ScheduledTask {

	final DrawingPrimitives owner;

	RefreshTask(final DrawingPrimitives owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.scheduleSave();
	}
}
