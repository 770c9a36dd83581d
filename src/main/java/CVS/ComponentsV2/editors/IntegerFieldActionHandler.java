/*
 * Adapter that passes each action string from the field's EnterIntegerDocument to
 * IntegerField2.handleAction; the field registers it in its constructor and removes it in dispose.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class IntegerFieldActionHandler implements StringActionListener
{
	final IntegerField2 owner;

	IntegerFieldActionHandler(IntegerField2 owner0)
	{
		super();
		Objects.requireNonNull(owner0);
		owner = owner0;
	}

	public void actionPerformed(String action)
	{
		owner.handleAction(action);
	}

}
