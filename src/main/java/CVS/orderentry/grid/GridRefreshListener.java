/*
 * Implemented by OrderTableModel, whose refresh re-reads every row.
 */
package CVS.orderentry.grid;

public interface GridRefreshListener {

	void refresh();
}
