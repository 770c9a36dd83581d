/*
 * Callback for table selection changes; it gets the selected row, or -1 when no row is selected.
 */
package CVS.alarms;

public interface RowSelectionListener {
    
    public void onRowSelected(int row);
    
}
