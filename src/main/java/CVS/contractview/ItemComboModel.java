package CVS.contractview;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Combo box model over ContractLabel items. The selection is held apart from the item list, so it
 * need not be one of the items.
 */
class ItemComboModel implements ComboBoxModel {
	
	/**
	 * List of items part of the model. 
	 * 
	 */
	private ObjectList items; 
	
	/**
	 * Selected item.
	 */
	private ContractLabel selectedItem;
	
	/**
	 * List listeners interested in being notified when the model changes.
	 * 
	 */
	private ObjectList listeners;
	
	/**
	 * Creates an empty model.
	 * @param controller Owning panel, must not be null.
	 */
	public ItemComboModel(QuoteListPanel controller) {
		// The controller is only checked for null; it is not stored.
		Objects.requireNonNull(controller); 
		items = new ObjectList(5);
		listeners = new ObjectList(1);
	}
	
	
	/**
	 * Cleanup resources.
	 */
	public void clear(){
		listeners.release(); 
		items.release();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object anItem) {
		// Any object that is not a ContractLabel throws ClassCastException. Null clears the
		// selection. Listeners are notified with a contents-changed event.
		selectedItem = (ContractLabel)anItem; 
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
		for (int index=0; index<listeners.size(); index++)	((ListDataListener)listeners.get(index)).contentsChanged(event);
	}
	/*
	 * (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}
	/*
	 * (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return items.size(); 
	}
	/*
	 * (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return getItem(index); 
	}
	
	/**
	 * Return the item at the indicated row.
	 * @param rowIndex Index of the item.
	 * @return The item at that index.
	 */
	public ContractLabel getItem(int rowIndex) {
		return (ContractLabel)items.get(rowIndex);
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
		listeners.add(l); 
	}
	/*
	 * (non-Javadoc)
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
		listeners.removeIdentity(l); 
	}

	/**
	 * Replaces the items, selects the first one and notifies the listeners.
	 * @param list New items.
	 */
	public void setItems(ObjectListView list) {
		// The old size is read before clearing, so the events below can say how the list grew or
		// shrank.
		int length=items.size(); 
		
		items.clear(); items.addAll(list); 
		// The previous selection is dropped, even if it is still in the new list.
		selectedItem = (ContractLabel)items.first();
		
		int realLength = items.size(); 
		// The size change is reported first, then the shared prefix is reported as changed. For
		// example, going from 5 items to 3 fires a removed event with bounds 3 and 4, then a
		// changed event over 0 to 2.
		if(length>realLength){
				ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 
						realLength, length-1);
				for (int index=0; index<listeners.size(); index++)	((ListDataListener)listeners.get(index)).intervalRemoved(event);
		}
		else if(length<realLength){
			ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 
						length, realLength-1);
				for (int index=0; index<listeners.size(); index++)	((ListDataListener)listeners.get(index)).intervalAdded(event);
		}
		
		int compareLength=Math.min(length, realLength); 
		// This is skipped when the old or the new list is empty, because then there is no shared
		// prefix.
		if(compareLength>0){
			ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 
					0, compareLength-1);
			for (int index=0; index<listeners.size(); index++)	((ListDataListener)listeners.get(index)).contentsChanged(event);
		}
	} 
}
