/*
 * Mouse listener added to the overflow popup menu itself; presses on the menu are received and
 * ignored.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

/**
 * Internal-use listener whose handler does nothing
 */
class ToolsBarNoopMouseListener extends MouseListenerAdapter
{
	ToolsBarNoopMouseListener(ToolsBar owner)
	{
	}

	@Override
	public void handlePressed(MouseEvent evt)
	{
	}
}
