package CVS.glasspane;

// Interface defining an action to be executed by an ActionExecutor
public interface Action2 
{
	// Returns true if the action is to be posted again after execution while the executor is running
	public boolean isRepeating();

	// Returns true if the executor must wait after executing this action
	public boolean isThrottled();

	// Returns true if the action is meant to be executed on the event dispatch thread
	public boolean isDeferred();

	// Executes this action
	public void execute();

}
