package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs showWindow on the event thread for callers that are on other threads.
 */
class ShowPopupTask extends RunnableTask
{
	final PopupContent owner;

	ShowPopupTask(final PopupContent owner2)
	{
		this.owner = Objects.requireNonNull(owner2);
	}

	@Override
	public void execute()
	{
		this.owner.showWindow();
	}
}
