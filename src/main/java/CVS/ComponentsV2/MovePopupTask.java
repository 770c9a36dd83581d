package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Carries a move onto the event thread. execute calls movePopup again, which then takes its
 * on-thread branch.
 */
class MovePopupTask extends RunnableTask
{
	/**
	 * Holds value of property newX.
	 */
	final int newX;

	/**
	 * Holds value of property newY.
	 */
	final int newY;

	final PopupContent owner;

	MovePopupTask(final PopupContent owner2, final int newX2, final int newY2)
	{
		this.newX = newX2;
		this.newY = newY2;
		this.owner = Objects.requireNonNull(owner2);
	}

	@Override
	public void execute()
	{
		this.owner.movePopup(this.newX, this.newY);
	}
}
