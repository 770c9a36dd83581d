/*
 * Callbacks for a full model rebuild, a newly added entry, and an updated entry.
 */
package CVS.orders.table.filter;

public interface OrderModelListener {
	public void onModelChanged();

	public void onOrderAdded(OrderEntry entry);

	public void onOrderUpdated(OrderEntry entry);
}
