/*
 * Re-enables the Yes, No and Cancel buttons that onCommand disabled, reaching the window through
 * the confirm task's owner; ContingencyConfirmTask schedules it when the entry does not allow
 * closing.
 */
package CVS.order.entry4;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContingencyRefreshTask extends RunnableTask
{
	final ContingencyConfirmTask owner;
	
	ContingencyRefreshTask(ContingencyConfirmTask owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	protected void execute()
	{
		owner.owner.buttonPanel.enableControl("Yes");
        owner.owner.buttonPanel.enableControl("No");
        owner.owner.buttonPanel.enableControl("Cancel");			
	}
}
