package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Deferred reload of the trades recap view of the pane.
 */
class TradesRecapRefreshTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		TradesRecapRefreshTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.refreshTradesRecap();
		}
}
