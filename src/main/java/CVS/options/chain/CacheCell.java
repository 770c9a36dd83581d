package CVS.options.chain;

import java.util.Objects;

/**
	*	The data for an individual cell.
	*/
class CacheCell
{
	public CacheCell(TableCache owner, int row, int column)
	{
		Objects.requireNonNull(owner);
		this.row = row;
		this.column = column;
		reset();
	}
	
	/** The fade state; row and column give the position. */
	public byte state;	
	public int row;
	public int column;
	/** The timestamp of the most recent touch. */
	public long lastTouched; 
	
	/**
		*	Resets the cell for a fresh run. Initial state is 0.
		*/
	public void reset()
	{
		state = 0;
		// A zero lastTouched marks a fresh placement for refresh.
		lastTouched = 0;
	}
	
	/**
		*	Escalates the fade to the next state.
		*/
	public void escalate()
	{
		// Saturates at 3, so repeated escalation stays in the final state.
		++state;
		state = (byte) Math.min(state, 3);
	}
}
