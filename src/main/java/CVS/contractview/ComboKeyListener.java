package CVS.contractview;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Enter in the strategy combo of a leg filter selects the strategy shown; escape does nothing.
 */
class ComboKeyListener implements StartStopListener
{
	final LegFilterPanel panel;

	ComboKeyListener(LegFilterPanel panel)
	{
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void onStart()
	{
		StrategyItem item = (StrategyItem) panel.model.getSelectedItem();
		if (item != null)
			panel.notifySelected(item.getStrategy());
	}

	@Override
	public void onStop()
	{
	}
}
