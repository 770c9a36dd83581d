/*
 * Task that, when run, refreshes the owner of the wrapped ContractResultTask; a null task is
 * rejected at construction.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class AccountComboModel extends RunnableTask
// -------------------------------
{
		final ContractResultTask task;

		AccountComboModel(ContractResultTask task) {
				super();

				Objects.requireNonNull(task);
				this.task = task;
		}

		@Override
		protected void execute()
// ----------------
		{
				task.owner.refresh();
		}
}
