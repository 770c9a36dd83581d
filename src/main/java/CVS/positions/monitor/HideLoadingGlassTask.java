/*
 * Deferred call that hides the controller's loading glass pane when executed; the controller is
 * checked non-null at construction, so execute never sees a null.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task to hide the loading glass pane..
class HideLoadingGlassTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		HideLoadingGlassTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.hideLoadingGlass();
		}
}
