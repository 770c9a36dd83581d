/*
 * Runs on the order entry switch context after a trading-mode change and refreshes the
 * controller's account defaults for the new mode.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class TradingModeSwitchTask extends RunnableTask
{
	final OrderEntryController controller;

	TradingModeSwitchTask(final OrderEntryController entrycontroller)
	{
		super();
		controller = Objects.requireNonNull(entrycontroller);
	}

	@Override
	public void execute()
	{
		// refresh the order entry defaults
		controller.refreshDefaults();
	}
}
