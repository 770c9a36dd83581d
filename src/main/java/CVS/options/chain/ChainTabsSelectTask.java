/*
 * Runs the work for a new tab selection off the Swing thread. If a panel is selected, it first
 * fills that panel's data, then disables the pane and subscribes only the chosen tab's table. It
 * then re-evaluates which tables get which bid/ask level, and finally requests focus for that
 * first case only.
 */
package CVS.options.chain;

import CVS.tabs.ScrollableTabbedPane;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.event.ChangeEvent;

/**
 * Tables activation
 */
class ChainTabsSelectTask extends RunnableTask
{
	final ChangeEvent e;

	final OptionsChainTabs tabs;

	ChainTabsSelectTask(OptionsChainTabs tabs, ChangeEvent e)
	{
		super();
		this.e = e;
		Objects.requireNonNull(tabs);
		this.tabs = tabs;
	}

	@Override
	public void execute()
	{
		try
		{
			// The event source is cast to ScrollableTabbedPane; any other source throws here, and
			// the exception is reported rather than rethrown.
			int index = ((ScrollableTabbedPane) e.getSource()).getSelectedIndex();
			if (tabs.getSelectedTabPanel() != null)
			{
				tabs.getSelectedTabPanel().fillData();
				tabs.setEnabled(false);
				tabs.selectTabAt(index);
				tabs.updateTabActivation();
				tabs.requestFocus();
			}
			else
			{
				tabs.setEnabled(false);
				tabs.selectTabAt(index);
				tabs.updateTabActivation();
			}
		}
		catch (Exception exc)
		{
			ErrorReporter.report(exc, getClass());
		}
	}
}
