package CVS.ComponentsV2;

class CellFlash
{
	/**
	 * States 0 to 2 advance over time; 3 means finished, and expireFlashes() removes the flash on
	 * the next tick.
	 */
	public byte state;
	public int row;
	public int column;
	public long timestamp;
	
	// Moves to the next state, stopping at the last one (3)
	public void advance() { state = (byte)Math.min(++state, 3); }
}
