/*
 * Mouse listener for overflow popup items: a left-button press fires the tool's action, a
 * right-button press fires its click, and other buttons do nothing.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.buttons.ActionSource;
import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class ToolsBarButtonClickListener extends MouseListenerAdapter
{
	private ActionSource target;

	public ToolsBarButtonClickListener(ToolsBar owner, ActionSource src)
	{
		this.target = src;
	}

	@Override
	public void handlePressed(MouseEvent evt)
	{
		switch (evt.getButton())
		{
		case (MouseEvent.BUTTON1):
			this.target.fireAction();
			break;
		case (MouseEvent.BUTTON3):
			this.target.fireClick();
			break;
		default:
			break;
		}

	}
}
