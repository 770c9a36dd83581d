/*
 * Tracks the order in which a JTable's rows were selected, which the table's getSelectedRows does
 * not give. A SelectionChangeListener forwards each selection event to onSelectionChanged. That
 * method compares the new selection with the previous one, adds or removes rows in
 * selectionHistory, then flags a SelectionRefresher, which drives later updates in batches.
 * getSelectedRows returns rows in selection order when the history agrees in size with the table.
 * release cancels the refresher and detaches from the table's selection model.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

import javax.swing.JTable;

class SelectionMonitor extends LifecycleObject
{
    private JTable table;
    /**
     * Table selection as of the previous event; it is null until the first event, which makes that
     * event treat every selected row as newly added.
     */
    private int[] lastSelectedRows;
    /**
     * Row indices in the order they were selected, changed only through updateRow and
     * clearHistory.
     */
    private IntList selectionHistory;
    
    private ObjectList listeners;
    
    private SelectionRefresher refresher;
    private SelectionChangeListener selectionListener;
    
    public SelectionMonitor(JTable table)
    {
        this.table = table;
        
        lastSelectedRows = null;
        selectionHistory = new IntList(3);
        listeners = new ObjectList(1);
        
        refresher = new SelectionRefresher(this);
        selectionListener = new SelectionChangeListener(this);
        table.getSelectionModel().addListSelectionListener(selectionListener);
    }
    
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        
        refresher.cancelSafely();
        
        listeners.release();
        selectionHistory.close();
        
        table.getSelectionModel().removeListSelectionListener(selectionListener);
        selectionListener = null;
        table = null;
        
        super.release();
    }
    
    /**
     * Returns the history when its size matches the table's current selection count; otherwise it
     * reports the mismatch and falls back to the table's ascending order. E.g. selecting row 5 and
     * then row 2 gives the table [2, 5], but this returns [5, 2]. It returns null if reading the
     * table throws, for instance after release has cleared the table.
     */
    public int[] getSelectedRows()
    {
        int[] selectedRows = null;
        
        try
        {
            var systemSelectedRows = table.getSelectedRows();
            if (selectionHistory.size() != systemSelectedRows.length)
            {
                var reason = "the selection history has an incorrect number of elements:" + selectionHistory;
                EventReporter.report("OPM - selection monitor error", getClass(), reason);
                selectedRows = systemSelectedRows;
            }
            else
            {
                selectedRows = new int[selectionHistory.size()];
                for (var i = 0; i < selectionHistory.size(); i++)
                    selectedRows[i] = selectionHistory.get(i);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - selection monitor - get selected rows");
        }
        
        return selectedRows;
    }
    
    /**
     * Compares the table's selection with lastSelectedRows and records the difference in the
     * history. With equal counts, rows are compared by position: last [2, 5] and now [2, 7] calls
     * updateRow(5, false) then updateRow(7, true). When the count drops, rows missing from the new
     * selection are removed. Whenever the count changes and the new selection is non-empty, rows
     * missing from the old one are added. E.g. last [1, 2, 3] and now [4] removes 1, 2 and 3, then
     * adds 4.
     */
    final void onSelectionChanged()
    {
        try
        {
            var selectedRows = table.getSelectedRows();
            if (lastSelectedRows != null)
            {
                // Determine which trades were selected
                if (selectedRows.length == 0)               // cleared all selections
                    clearHistory();
                else if (lastSelectedRows.length == selectedRows.length)
                {
                    for (var i = 0; i < lastSelectedRows.length; i++)
                        if (lastSelectedRows[i] != selectedRows[i])
                        {
                            // replace the last selection
                            updateRow(lastSelectedRows[i], false);
                            updateRow(selectedRows[i], true);
                        }
                }
                else if (lastSelectedRows.length > selectedRows.length)    // deselected trades
                {
                    for (var i = 0; i < lastSelectedRows.length; i++)
                    {
                        var lastRow = lastSelectedRows[i];
                        var found = false;
                        for (var j = 0; j < selectedRows.length; j++)
                            if (selectedRows[j] == lastRow)
                            {
                                found = true;
                                break;
                            }
                        
                        if (!found)
                            updateRow(lastRow, false);
                    }
                }
                // This check is independent of the branches above, so a shrink that also brings in
                // new rows first removes and then adds.
                if (selectedRows.length > 0 && lastSelectedRows.length != selectedRows.length)    // added selected trades
                {
                    for (var i = 0; i < selectedRows.length; i++)
                    {
                        var currentRow = selectedRows[i];
                        var found = false;
                        for (var j = 0; j < lastSelectedRows.length; j++)
                            if (lastSelectedRows[j] == currentRow)
                            {
                                found = true;
                                break;
                            }
                        
                        if (!found)
                            updateRow(currentRow, true);
                    }
                }
            }
            else if (selectedRows.length > 0)
            {
                for (var i = 0; i < selectedRows.length; i++)
                    updateRow(selectedRows[i], true);
            }
            
            // Stored before flagging the refresher so the next event compares against this
            // selection; markChanged only sets a flag, so a burst of events leads to one later
            // update.
            lastSelectedRows = selectedRows;
            refresher.markChanged();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - selection monitor - selection changed event");
        }
        
    }
    
    private void clearHistory()
    {
        selectionHistory.clear();
    }
    
    /**
     * Appends on select; on deselect, passes the row index to selectionHistory.remove.
     */
    private void updateRow(int rowIdx, boolean selected)
    {
        if (selected)
            selectionHistory.add(rowIdx);
        else
            selectionHistory.remove(rowIdx);
    }
    
    public void addListener(SelectedRowsListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeListener(SelectedRowsListener listener)
    {
        listeners.removeIdentity(listener);
    }
    
    /**
     * Passes the same array to each listener in registration order; an exception from one listener
     * stops the loop for the rest.
     */
    final void notifyListeners(int[] selectedRows)
    {
        for (var i = 0; i < listeners.size(); i++)
        {
            var listener = (SelectedRowsListener)listeners.get(i);
            listener.onRowsSelected(selectedRows);
        }
    }
}
