/*
 * Receives the selected row index, or -1 once the selection has stayed cleared.
 */
package CVS.account.risk.monitor;

public interface RowSelectionCallback
{
	void onRowSelected(int row);
}
