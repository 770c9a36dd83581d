/*
 * Callback that OrdersTableModel invokes with a ValueHolder when its list of orders changes.
 */
package CVS.conditionalorders;

public interface OrderChangeListener {
	public void orderChanged(final ValueHolder holder);
}
