package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Deferred reload of the trades summary view of the pane.
 */
class TradesSummaryRefreshTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		TradesSummaryRefreshTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.refreshTradesSummary();
		}
}
