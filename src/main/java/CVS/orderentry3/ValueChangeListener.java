/*
 * Only object values trigger work: putObject marks the parent for a forced refresh and re-applies
 * its current order through setOrder, while string and boolean values are ignored.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * A generic value listener for detecting value changes.
 */

class ValueChangeListener implements ValueListener
{

	final ContingencyPanel parent;

	ValueChangeListener (ContingencyPanel parent)
	{
		this.parent = Objects.requireNonNull(parent);
	}
	
	@Override
	public void putObject (String cmd, Object value)
	{
        // Unlike the check listener, this does not mark the default quantity as pending.
        parent.forceRefresh = true;
        parent.setOrder (parent.currentOrder, parent.currentOrderRecord, parent.orderModel, parent.editing);
	}

	@Override
	public void putString (String cmd, String value)
	{
	}

	@Override
	public void putBoolean (String cmd, boolean value)
	{
	}
}
