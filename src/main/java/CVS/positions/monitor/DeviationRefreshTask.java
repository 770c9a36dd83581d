package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Recomputes the aggregate deviation cells of the pane.
 */
class DeviationRefreshTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		DeviationRefreshTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.refreshDeviations();
		}
}
