/*
 * Deferred call that runs controller.applySettings() when the task executes; a null controller
 * makes construction throw NullPointerException.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task to apply the settings of the content pane
class ApplySettingsTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		ApplySettingsTask(OpmContentPane controller) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.applySettings();
		}
}
