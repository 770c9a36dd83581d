/*
 * Routes command strings from an AbstractToolButton. "action_performed" runs fireAction and then
 * passes the action command to the context handler, if one is set. "right_click_performed" runs
 * fireClick.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.ErrorReporter;
import CVS.tabs.CommandListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionCommandListener implements ActionListener
{
	final AbstractToolButton owner;

	ActionCommandListener(AbstractToolButton owner)
	{
		super();
		this.owner = owner;
	}

	@Override
    public void actionPerformed(ActionEvent e)
    {
		// Any throwable, including one from a null command string, is reported rather than passed
		// on.
		try
		{
			if (e.getActionCommand().compareTo("action_performed") == 0)
			{
				owner.fireAction();

				CommandListener contextObject = owner.context;
				if (contextObject != null) contextObject.handle(owner.actionCommand);
			}
			else if (e.getActionCommand().compareTo("right_click_performed") == 0) owner.fireClick();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,this.getClass());
		}
    }
}
