/*
 * Deferred call that shows the controller's wait glass pane when executed; a null controller is
 * rejected at construction.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task to show the wait glass pane..
class ShowWaitGlassTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		ShowWaitGlassTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.showWaitGlass();
		}
}
