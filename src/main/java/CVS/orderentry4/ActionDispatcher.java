/*
 * Adapts the string-command listener interface by passing every command unchanged to the order
 * entry panel's handleAction.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ActionDispatcher
		implements StringActionListener
{

	final OrderEntryPanel2 panel;

	ActionDispatcher(final OrderEntryPanel2 panel)
	{
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(final String actionCommand)
	{
		panel.handleAction(actionCommand);
	}

}
