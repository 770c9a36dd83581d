/*
 * Deferred call that shows the controller's loading glass pane when executed; construction rejects
 * a null controller with NullPointerException.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task to show the loading glass pane..
class ShowLoadingGlassTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;
		ShowLoadingGlassTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.showLoadingGlass();
		}
}
