package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List model backed by an object list.
 */

class FrameListModel
	implements ListModel{

	private ObjectList	items;	
	private ObjectList	listeners;	
	
	/**
	 * The default constructor.
	 */
	public FrameListModel(){
		super();
		items = new ObjectList();		
		listeners = new ObjectList();
	}
	
	/**
	 * Adds the specified items to the list
	 * 
	 * @param items
	 *            The items to add to the list.
	 */	
	public void addItem(ObjectListView items){
		// Null or empty input adds nothing and fires no event.
		if (items == null || items.size() == 0)
			return;
		int count = this.items.size();		
		this.items.addAll(items);
		// The old size is the first new index, e.g. 3 items plus 2 more fire an interval of 3 to
		// 4.
		fireIntervalAdded( this, count, this.items.size()-1 );
	}
	
	/**
	 * Clears all items from the list model.
	 */
	public void clear(){
		// The last index is taken before clearing, e.g. 5 items fire an interval of 0 to 4.
		int lastIndex = items.size() - 1;
		items.clear();
		// nothing was removed
		if ( lastIndex < 0 ) 
			return;
		fireIntervalRemoved( this, 0, lastIndex );
	}

	/**
	 * Adds the specified data listener to the list
	 * 
	 * @param l
	 *            The listener to be added to the list.
	 */
	@Override
	public void addListDataListener(ListDataListener l){
		listeners.add( l );
	}

	/**
	 * Removes the specified data listener from the list
	 * 
	 * @param l
	 *            The listener to be removed from the list.
	 */
	@Override
	public void removeListDataListener(ListDataListener l){
		listeners.removeIdentity( l );
	}

	/**
	 * Fires the interval added event.
	 * 
	 * @param sender
	 *            The object sending the event.
	 * @param index0
	 *            The first index.
	 * @param index1
	 *            The second index.
	 */
	protected void fireIntervalAdded( Object sender, int index0, int index1 ){
		ListDataEvent e = new ListDataEvent( sender, 
			ListDataEvent.INTERVAL_ADDED, index0, index1 );
		// Listeners hear additions in registration order.
		for( int i = 0; i < listeners.size(); i++ ){
			ListDataListener l = ( ListDataListener )listeners.get( i );
			l.intervalAdded( e );
		}
		
	}

	/**
	 * Fires the intervals removed event.
	 * 
	 * @param sender
	 *            The object sending the event.
	 * @param index0
	 *            The first index.
	 * @param index1
	 *            The second index.
	 */
	protected void fireIntervalRemoved( Object sender, int index0, int index1 ){
		ListDataEvent e = new ListDataEvent( sender, 
			ListDataEvent.INTERVAL_REMOVED, index0, index1 );
		// Listeners hear removals in reverse registration order.
		for( int i = listeners.size() - 1; i >= 0; i-- ){
			ListDataListener l = ( ListDataListener )listeners.get( i );
			l.intervalRemoved( e );
		}

	}

	public Contract getItem(int index) {
		// Every item must be a Contract, or this cast throws ClassCastException.
		return (Contract) items.get(index);
	}
	
	@Override
	public int getSize(){
		return items.size();
	}
	
	@Override
	public Object getElementAt(int index) {
		return getItem(index);
	}
}
