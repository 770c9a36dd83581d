package CVS.positions.monitor;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs on the "OPM_OVR" queue after the override account selection changed: the model shows the
 * selected account (none: the default account again) and loads its data.
 */
class OverrideRefreshTask extends RunnableTask
// ---------------------------------
{
		final OpmContentPane controller;
		final AccountDescription account;

		OverrideRefreshTask(OpmContentPane controller, AccountDescription account) {
				super();

				Objects.requireNonNull(controller);
				this.controller = controller;
				this.account = account;
		}

		@Override
		protected void execute()
// ----------------
		{
				// The pane may have been closed while the task waited in the queue.
				if (controller.model == null)
						return;
				controller.model.applyAccount(account != null ? account.getAccountKey() : null);
		}
}
