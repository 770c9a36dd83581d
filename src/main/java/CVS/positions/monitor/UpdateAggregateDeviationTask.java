/*
 * Deferred call to controller.updateAggregateDeviation(), the same update ModeActionListener makes
 * directly after saving an aggregate setting; a null controller fails construction.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

// task to offload the update of the aggregate deviation..
class UpdateAggregateDeviationTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		UpdateAggregateDeviationTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;

		}

		@Override
		protected void execute()
// ----------------
		{
				controller.updateAggregateDeviation();
		}
}
