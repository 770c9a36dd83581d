/*
 * Carries one block status change captured by BlockStatusNotifier off the algorithm thread; when
 * the task runs, execute hands the stored name, type and both states to the notifier's
 * dispatchStatus.
 */
package CVS.K.algo;

import CVS.util.RunnableTask;

import java.util.Objects;

class NotifyStatusTask extends RunnableTask 
{
	final BlockStatusNotifier notifier;
	
	private String blockName;
	private String blockType;
	private ExecutionState oldStatus;
	private ExecutionState newStatus;
	
	public NotifyStatusTask(BlockStatusNotifier notifier, String blockName, String blockType, 
		ExecutionState oldStatus, ExecutionState newStatus)
	{
		super();
		Objects.requireNonNull(notifier);
		this.notifier = notifier;
		this.blockName = blockName;
		this.blockType = blockType;
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
	}

	@Override
	public void execute()
	{
		this.notifier.dispatchStatus(blockName, blockType, oldStatus, newStatus);
	}
}
