/*
 * Callback that receives selected row indices from SelectionMonitor.notifyListeners.
 */
package CVS.positions.monitor;

public interface SelectedRowsListener
{
    public void onRowsSelected(int[] rows); 
}
