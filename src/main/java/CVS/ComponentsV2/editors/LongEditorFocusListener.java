/*
 * Passes focus gained by the LongEditor panel on to its value field through grabFocus; losing
 * focus needs no action.
 */
package CVS.ComponentsV2.editors;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class LongEditorFocusListener implements FocusListener
{
	final LongEditor owner;

	LongEditorFocusListener(LongEditor owner0)
	{
		super();
		Objects.requireNonNull(owner0);
		owner = owner0;
	}

	public void focusGained(FocusEvent event)
	{
		owner.valueField.grabFocus();
	}

	public void focusLost(FocusEvent event)
	{
	}

}
