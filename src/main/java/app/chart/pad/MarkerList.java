package app.chart.pad;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.util.Sorter;
import app.order.text.OrderStatusHelper;

/**
 * An object representing a list of order markers for working orders.
 **/
class MarkerList extends ItemPanel {
	/**
	 * Constructs a new order marker list.
	 */
	public MarkerList(){
		super();
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void release(){
		// The panel owns its items, so it releases each one before releasing itself.
		if (isReleased2()){
			return;
		}

		ObjectListView items = getItemList();
		for (int k = 0; k < items.size(); k++){
			((LayoutItem)items.get(k)).release();
		}
		
		super.release();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void applyStyle(OapSettings settings){
		// Re-sorts because the settings may change the sort field or direction.
		super.applyStyle(settings);
		layoutItems();
	}
	
	
	/**
	 * Setup order panel items
	 * @param markers ObjectListView
	 */
	public void setMarkers(ObjectListView markers){
		ObjectListView items = getItemList();
		
		// Old items are released and cleared while holding the backing list's lock.
		synchronized(items.getList()){
			for (int k = 0; k < items.size(); k++){
				((LayoutItem)items.get(k)).release();
			}
			clearItems();
		}
		
		// A null list leaves the panel empty but still repaints.
		if (markers != null){
			for (int k = 0; k < markers.size(); k++){
				CVSOrder currentOrder = (CVSOrder)markers.get(k);
				
				// Only working orders get a marker.
				if (OrderStatusHelper.isWorking(currentOrder)){
					addItem(new OrderPadItem(currentOrder));
				}
			}
			
			layoutItems();
		}
		
		requestRepaint();
	}
	
	/**
	 * Layout panel items according to current sort order
	 */
	private void layoutItems(){
		ObjectListView items = getItemList();
		// An empty panel has nothing to sort.
		if (items.size() == 0){
			return;
		}
		
		// The items are sorted in a copy, then re-added in that order after clearing.
		ObjectList temp = new ObjectList(items.size());
		temp.addAll(items);
		
		Sorter.sort(temp, new OrderComparator(this, getSortOrder(), getSortDirection()));
		
		// Reposition items based on sort order
		clearItems();
		for (int k = 0; k < temp.size(); k++){
			LayoutItem aItem = (LayoutItem)temp.get(k);
			addItem(aItem);
		}
		
		temp.release();
	}
}
