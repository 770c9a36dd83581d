package CVS.ComponentsV2;

/**
	Observer interface notified of item and model changes.
*/

public interface ItemEventListener
{
	/** Called when an item is added to the model being observed. */
	 
	public void onAdded(Object ob);
	
	/** Called when the given item is removed from the model being observed. */
	 
	public void onRemoved(Object ob);
	
	/** Called when all items have been cleared from the model. */
	
	public void onClear();
	
	/** Called when the model is reset. */
	 
	public void onReset();
	
	/** Called to notify the listeners that the item passed is being selected. */
	 
	public void onSelected(Object ob);
	
	/** Called to notify the listeners that the item passed is being deselected. */
	 
	public void onDeselected(Object ob);
	
	/** Called to notify the listeners that the item passed is being updated. */
        
    public void onUpdated(Object ob);
    
    /** Called to notify the listeners that the item passed is being moved. */

    public void onMoved(Object ob);

    /** Called to notify the listeners that the item passed is being enabled. */
    
    public void onEnabled(Object ob);
    
    /** Called to notify the listeners that the item passed is being disabled. */
    
    public void onDisabled(Object ob);
}
