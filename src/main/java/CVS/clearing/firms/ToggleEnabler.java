/*
 * Keeps a check box's enabled state tied to another toggle. Selecting the toggle enables the
 * target box. Deselecting it disables the box and sets the given property to false. The owner
 * argument is not kept.
 */
package CVS.clearing.firms;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.properties.Property;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToggleEnabler implements ItemListener
{
	final CVSCheckBox enabledTarget;
	final Property callback;

	ToggleEnabler(GiveUpManager owner, CVSCheckBox chkbox, Property property)
	{
		this.enabledTarget = chkbox;
		this.callback = property;
	}

	@Override
    public void itemStateChanged(ItemEvent e)
	{
		if (ItemEvent.SELECTED == e.getStateChange())
		{
			enabledTarget.setEnabled((true));
		}
		else if (ItemEvent.DESELECTED == e.getStateChange())
		{
			this.callback.setValue(Boolean.valueOf(false));
			this.enabledTarget.setEnabled(false);
		}
	}
}
