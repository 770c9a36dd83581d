/*
 * Forwards editor events to its owning tracker: the three-argument onUpdate reports an edit with
 * its old and new text, and the two-argument one reports a committed value.
 */
package CVS.contract;

import java.util.Objects;

/** Tracks price changes in edit fields. */
class PriceEditListener implements UpdateListener
{
	final PriceAdjustmentTracker owner;

	PriceEditListener(PriceAdjustmentTracker owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onUpdate(PriceEditor field, String oldValue, String newValue)
	{
		this.owner.onFieldEdited(field, oldValue, newValue);
	}

	@Override
	public void onUpdate(PriceEditor field, String newValue)
	{
		this.owner.onFieldCommitted(field, newValue);
	}
}
