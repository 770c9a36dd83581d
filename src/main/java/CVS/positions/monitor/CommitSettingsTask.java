package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Applies the stored settings to the pane on the event thread (applySettings called off it).
 */
class CommitSettingsTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;

		CommitSettingsTask(OpmContentPane controller) {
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
