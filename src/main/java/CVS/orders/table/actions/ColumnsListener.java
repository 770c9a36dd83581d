/*
 * Callback that ColumnsMonitor runs after recomputing the column layout.
 */
package CVS.orders.table.actions;

public interface ColumnsListener {

	void onColumnsChanged();
}
