package CVS.ladder.view2;

class PositionUpdater extends GuardedTask 
{
	private int offsetX;
	private int offsetY;
	/**
	 * Must be set before execute() runs; it is used without a null check.
	 */
	PriceLadderPane ladder;

	/**
	 * Execute this task - scrolls to the row at the stored offsets.
	 */
	@Override
	public void execute()
	{
		// do the scrolling from stored points
		this.ladder.scrollToRow(this.offsetX, this.offsetY);
	}
}
