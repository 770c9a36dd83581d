package indexed;

import CVS.M.linked.GroupChange;

/**
 * Holds the account selected value.
 */
public class IndexedValue implements GroupChange
{
	/** Index selected */
	private int index;
	
	
	/** Creates the value for the given index. */
	public IndexedValue(int index)
	{
		// The index is stored as given, with no range check.
		this.index = index;
	}
	
	
	/** 
	 * Retrieves the index.
	 * 
	 * @return The index of the selected value.
	 */
	public int getIndex()
	{
		return this.index;
	}
}
