package CVS.ComponentsV2;

import CVS.util.RunnableTask;

/**
 * Allows the button to alert its listeners on the event-dispatching thread.
 */
class ButtonFireTask extends RunnableTask
{
	final ComponentButton button;
	
	ButtonFireTask(ComponentButton button)
	{
		super();
		
		this.button = button;
	}
	protected void execute()
	{
		// Runs on the event thread, so fireAction() notifies listeners directly.
		button.fireAction();
	}
}
