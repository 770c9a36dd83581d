package CVS.order.log;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask
{
	final OrderActivityPanel owner;
	
//	task that reloads the log messages of the panel
	RefreshTask(OrderActivityPanel owner)
	{		
		// Runs addUnseenMessages as a task; a null panel is rejected here.
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void execute()
	{
		owner.addUnseenMessages();
	}
}
