/*
 * Whatever the command or new state, a check toggle marks the parent for a forced refresh and a
 * pending default quantity, then re-applies the parent's current order, record, model and editing
 * flag through setOrder.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * A generic listener for check state changes.
 */

class CheckChangeListener implements CheckListener
{
	final ContingencyPanel parent;

	CheckChangeListener (ContingencyPanel parent)
	{
		this.parent = Objects.requireNonNull(parent);
	}
	
	@Override
	public void checkPerformed (String cmd, boolean newState)
	{
        parent.forceRefresh = true;
        parent.defaultQuantityPending = true;
        parent.setOrder (parent.currentOrder, parent.currentOrderRecord, parent.orderModel, parent.editing);
	}
}
