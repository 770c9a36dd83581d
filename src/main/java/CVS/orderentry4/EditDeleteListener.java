/*
 * Routes popup menu actions to the order entry panel, forwarding the Edit and Delete commands to
 * handleAction and ignoring any other command.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class EditDeleteListener
		extends ActionListenerAdapter
{

	final OrderEntryPanel2 panel;

	EditDeleteListener(final OrderEntryPanel2 panel)
	{
		super();
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void handleAction(final ActionEvent e)
	{
		if (e.getActionCommand().equals("Edit"))
		{
			panel.handleAction("Edit");
		}
		else if (e.getActionCommand().equals("Delete"))
		{
			panel.handleAction("Delete");
		}
	}

}
