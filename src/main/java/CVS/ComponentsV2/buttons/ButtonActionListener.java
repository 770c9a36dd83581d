/*
 * Maps the two command strings sent by ButtonMouseHandler onto an ActionButtonBase:
 * "action_performed" to fireAction and "right_click_performed" to fireClick.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener
{
	final ActionButtonBase component;

	ButtonActionListener(ActionButtonBase component)
	{
		super();

		this.component=component;
	}

	@Override
    public void actionPerformed(ActionEvent e)
	{
		// Null events and null commands are ignored; any other string does nothing, and listener
		// failures are reported.
		if (e==null || e.getActionCommand()==null) return;

		try
		{
			if (e.getActionCommand().compareTo("action_performed")==0)
			{
				component.fireAction();
			}
			else if (e.getActionCommand().compareTo("right_click_performed")==0)
			{
				component.fireClick();
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,this.getClass());
		}
    }
}
