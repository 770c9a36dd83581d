package CVS.quotes.monitor;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.util.Iterator;

/**
 * One shared list is cleared and refilled on every request, so an iterator from itemsFor is only
 * valid until the next call.
 */
class PopupMenuBuilder extends LifecycleObject
{
	public PopupMenuBuilder(QuoteMonitorPanel owner)
	{
		this.owner = owner;
		editItem = new PopupMenuItemInfo("edit", Messages.getMessage("General", "Edit"),
		  IconLoader.loadIcon("Edit icon small"));
		lookupItem = new PopupMenuItemInfo("lookup", Messages.getMessage("Properties", "Contract Lookup"), 
		  IconLoader.loadIcon("Contract Lookup"));
		copyItem = new PopupMenuItemInfo("copy", Messages.getMessage("General", "Copy to clipboard"), 
		  IconLoader.loadIcon("Copy to clipboard"));
		pasteItem = new PopupMenuItemInfo("paste", Messages.getMessage("General", "Paste from clipboard"), 
		  IconLoader.loadIcon("Paste"));
    	fontItem = new PopupMenuItemInfo("font",Messages.getMessage("QuotesMonitor", "id_override_font"), 
    	  IconLoader.loadIcon("Override Font small"));
		// Having no action, this item is shown as a menu separator.
		separatorItem = new PopupMenuItemInfo();
		// The capacity matches the longest menu, the six entries of a contract cell.
		items = new ObjectList(6);
	}
	
	/**
	 * Unlinks all child resources, before terminating the object itself.
	 */
	@Override
	public void release()
	{
		if (isReleased2()) return;
		items.release();
		owner = null;
		super.release();
	}
	
    /**
     * Fills the list of menu items based on a given hit information.
	 * @param info Current cell/field coordinates over the table. 
     */
    private void addItemsFor(CellHitInfo info)
    {
    	items.clear();
    	// Blank is tested first, so a blank cell gets only copy and font, whatever its kind or
    	// editability.
    	if(info.isBlank())
    	{
    		// Blank cell.
    		items.add(copyItem);
    		items.add(fontItem);
    	} //if
    	else if(info.getKind() == QuoteField.CONTRACT || info.getKind() == QuoteField.QUOTED_INSTRUMENT)
    	{
    		// Contract cell. Lookup only applies to contract cells.
    		items.add(editItem);
    		// Lookup appears only for contract and quoted-instrument cells. These cells get edit
    		// even when they are not editable, since they are matched before the editable test.
    		items.add(lookupItem);
			items.add(separatorItem);
    		items.add(copyItem);
			items.add(pasteItem);
    		items.add(fontItem);
    	} //else if
    	else if(info.isEditable())
    	{
    		// Generic editable cell. 
    		items.add(editItem);
			items.add(separatorItem);
    		items.add(copyItem);
			items.add(pasteItem);
    		items.add(fontItem);
    	} //else if
    	else
    	{
    		// Generic non editable cell.
    		items.add(copyItem);
    		items.add(fontItem);
    	} //else
    } //addItemsFor
    
    /**
     * Returns an iterator over the shared list; calling again clears and refills it.
     */
    public Iterator itemsFor(CellHitInfo info)
    {
    	addItemsFor(info);
    	return items.iterator();
    } //itemsFor
    
    /**
     * Performs the actual actions for the menu items. 
     */
    public void performAction(String actionId, CellHitInfo hitInfo)
    {
		// Action ids are the strings given to the items in the constructor. An unknown id does
		// nothing.
		if(actionId == "edit") {
			owner.editCell(hitInfo.getRow(), hitInfo.getColumn());
		} //if
		else if(actionId == "lookup") {
			owner.lookupContractAt(hitInfo.getRow());
		} //else if
		else if(actionId == "copy") {
			// For a blank cell, copy and font act on the whole selection or on the general
			// appearance instead of a single cell.
			if(hitInfo.isBlank()) {
				owner.copySelectionToClipboard();
			} //if
			else {
				owner.copyCell(hitInfo.getRow(), hitInfo.getColumn());
			} //else
		} //else if
		else if(actionId == "paste") {
			owner.pasteCell(hitInfo.getRow(), hitInfo.getColumn());
		} //else if
		else if(actionId == "font") {
			if(hitInfo.isBlank()) {
				owner.openAppearance();
			} //if
			else {
				owner.openAppearance(hitInfo.getRow(), hitInfo.getColumn());
			} //else
		} //else if
    } //performAction
	
    private PopupMenuItemInfo copyItem;
    private PopupMenuItemInfo pasteItem;
    private PopupMenuItemInfo editItem;
    private PopupMenuItemInfo lookupItem;
    private PopupMenuItemInfo fontItem;
    private PopupMenuItemInfo separatorItem;
	private ObjectList items;
	private QuoteMonitorPanel owner;
}
