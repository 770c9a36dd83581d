/*
 * Extends the inherited contract menu with two items, edit and lookup. These commands go to the
 * owner's contract editor and lookup, and every other command goes to the superclass. release
 * frees the item list and drops the owner once, then releases the superclass.
 */
package CVS.uds.ui;

import CVS.collections.ObjectList;
import CVS.contextmenu.ContractActionHandler;
import CVS.contextmenu.MenuItemData;
import CVS.contextmenu.MenuTarget;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;

import java.util.Iterator;

class UdsContextMenu extends ContractActionHandler {
	
	private ObjectList items;
	private ContextMenuOwner owner;

	public UdsContextMenu(ContextMenuOwner owner) {

		super(owner);
		
		this.owner = owner;
		
		items = new ObjectList(2);
		items.add(new MenuItemData("edit", Messages.getMessage("Properties", "id_edit_contract"), null));
		items.add(new MenuItemData("lookup", Messages.getMessage("Properties", "Contract Lookup"), null));
	}
	
	@Override
	public void release() {
		
		// This guard makes repeated release calls do nothing after the first.
		if (isReleased2()) {
			return;
		} 
		
		items.release();
		
		owner = null;
		
		super.release();		
	}
	
	public Iterator itemIterator() {
		return items.iterator();
	}
	
	@Override
	public void onAlarmRequested(String cmd, QuoteModel model, MenuTarget menuTarget) {
		
		if (cmd == "edit") {
			owner.openContractEditor();		
		} 
		
		else if (cmd == "lookup") {
			owner.showLookup();		
		} 		

		else {
			super.onAlarmRequested(cmd, model, menuTarget);
		}
	}
}
