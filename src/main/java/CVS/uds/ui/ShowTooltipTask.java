package CVS.uds.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task displaying the tooltip.
 */
class ShowTooltipTask
	extends RunnableTask
{
	/**
	 * Constructor.
	 */
	ShowTooltipTask(FavouriteTemplatesList owner, int xOnScreen, int yOnScreen)
	{
		super();
		// Coordinates are fixed at creation, so the tooltip opens where the mouse was when the
		// task was posted.
		x = xOnScreen;
		y = yOnScreen;
		Objects.requireNonNull(owner);
		_owner = owner;
	}


	@Override
	protected void execute()
	{
		// showTooltip checks the thread again and runs directly on the event thread.
		_owner.showTooltip(x, y);
	}


	/**
	 * The horizontal position.
	 */
	private final int x;
	/**
	 * The vertical position.
	 */
	private final int y;
	/**
	 * The parent list.
	 */
	private final FavouriteTemplatesList _owner;

}	// End ShowTooltipTask.
