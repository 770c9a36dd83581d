/*
 * Keeps the parent's quantity and delay from/to editor pairs ordered: when a from value changes,
 * the matching to editor's minimum becomes that value, and a smaller to value is raised to meet
 * it.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A listener for synchronizing "from" and "to" values.  Ensures "to" is never less than "from".
 */

class ValueSyncListener implements StringActionListener
{

	final ContingencyPanel parent;

	ValueSyncListener (ContingencyPanel parent)
	{
		this.parent = Objects.requireNonNull(parent);
	}
	
    @Override
    public void actionPerformed (String cmd)
    {
        // Commands other than these two are ignored.
        if (cmd.equals ("quantity from value"))
        {
        	// For example, with from set to 5 while to shows 3, the minimum becomes 5 and to is
        	// set to 5; if to showed 8 it would stay 8.
        	int value = parent.quantityToField.getValue();
        	parent.quantityToField.setMinimum (parent.quantityFromField.getValue());
        	if (value < parent.quantityFromField.getValue())
                parent.quantityToField.setValue (parent.quantityFromField.getValue());
        }
        else if (cmd.equals ("delay from value"))
        {
        	int value = parent.delayToField.getValue();
        	parent.delayToField.setMinimum (parent.delayFromField.getValue());
        	if (value < parent.delayFromField.getValue())
                parent.delayToField.setValue (parent.delayFromField.getValue());
        }
    }
}
