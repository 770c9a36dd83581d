package CVS.positions.monitor;

import CVS.orderentry.AccountsComboBox;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Sizes the override account combo to its accounts on the event thread, after the selection
 * changed, and places the override panel again.
 */
class OverrideAccountUpdater extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;
		final AccountsComboBox combo;

		OverrideAccountUpdater(OpmContentPane controller, AccountsComboBox combo) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
				this.combo = combo;
		}

		@Override
		protected void execute()
// ----------------
		{
				controller.resizeOverrideCombo(combo);
		}
}
