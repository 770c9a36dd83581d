package CVS.ComponentsV2;

/**
 * Both callbacks run while the FilterComboBoxModel's lock is held.
 */
public interface FilterListener
{
	/** Called after the items of the delegate model have changed.  The parameter indicates
	 * whether the selected item of the model has been removed as a result of that change. */
	 
	public void onFilteringChanged(boolean selectionRemoved);
	
	/** Called after the selection has been taken over from the delegate model. */
	 
	public void onFilterReset(); 
}
