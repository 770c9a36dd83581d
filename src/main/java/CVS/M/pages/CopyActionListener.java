/*
 * Routes action commands to PagesManager.copyToClipboard by matching the command string against
 * each CopyMode's fixed toString label, not its localized label. A command that matches no mode
 * does nothing. Any throwable from copying is reported rather than propagated to the event
 * dispatcher.
 */
package CVS.M.pages;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyActionListener implements ActionListener
	{
	final PagesManager owner;
	
	CopyActionListener(final PagesManager owner)
		{
		this.owner=java.util.Objects.requireNonNull(owner);
		}

	@Override
	public void actionPerformed(final ActionEvent ae)
		{
		try
			{
			if (ae.getActionCommand().equals(CopyMode.SELECTED.toString()))
				{
				owner.copyToClipboard(CopyMode.SELECTED);
				}
			else if (ae.getActionCommand().equals(CopyMode.PAGE.toString()))
				{
				owner.copyToClipboard(CopyMode.PAGE);
				}
			else if (ae.getActionCommand().equals(CopyMode.ALL.toString()))
				{
				owner.copyToClipboard(CopyMode.ALL);
				}
			}
		catch (final Throwable t)
			{
			ErrorReporter.report(t,getClass(),"exception in PagesManager class");
			}
		}
	}
