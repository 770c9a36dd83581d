/*
 * Timer-runnable wrapper that asks its non-null owning status item to repaint when executed.
 */
package CVS.M.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepaintTask extends RunnableTask
{
	final OrderEntryStatusItem owner;

	RepaintTask(final OrderEntryStatusItem owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute() {
		owner.repaint();
	}
}
