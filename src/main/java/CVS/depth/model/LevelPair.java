/*
 * One row of the depth ladder: an ask side and a bid side, both created up front, so the getters
 * never return null.
 */
package CVS.depth.model;

class LevelPair
{
	private LevelSide askSide;
	private LevelSide bidSide;

	// ==========================================================================
	public LevelPair()
	{
		this.askSide = new LevelSide();
		this.bidSide = new LevelSide();
	}

	// ==========================================================================
	public LevelSide getAsk()
	{
		return this.askSide;
	}

	// ==========================================================================
	public LevelSide getBid()
	{
		return this.bidSide;
	}
}
