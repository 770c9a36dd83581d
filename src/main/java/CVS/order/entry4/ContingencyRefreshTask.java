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
	protected void perform()
	{
		owner.owner.buttonPanel.enableAction("Yes");
        owner.owner.buttonPanel.enableAction("No");
        owner.owner.buttonPanel.enableAction("Cancel");			
	}
}
