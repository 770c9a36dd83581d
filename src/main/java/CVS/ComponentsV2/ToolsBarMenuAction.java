/*
 * Opens the owner's customize dialog from the popup's Customize entry; listeners hear only if
 * accepted.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;

class ToolsBarMenuAction extends ActionListenerAdapter
{
	final ToolsBar owner;

	ToolsBarMenuAction(ToolsBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleAction(ActionEvent event)
	{
		this.owner.customize();
	}
}
