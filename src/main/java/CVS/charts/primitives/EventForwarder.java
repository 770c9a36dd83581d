/*
 * Forwards byte events to its owner, asking the owning DrawingPrimitives to schedule a save; a
 * null owner is rejected at construction.
 */
package CVS.charts.primitives;

import CVS.ByteEventListener;

import java.util.Objects;

class EventForwarder
		implements ByteEventListener {

	final DrawingPrimitives owner;

	EventForwarder(final DrawingPrimitives owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onEvent(final byte kind) {
		// only event kind 2 triggers a save
		if (kind == 2)
			owner.scheduleSave();
	}
}
