/*
 * Applies a row list built off the event thread to a tree layout, and keeps the table's selection
 * across the change. The flushing layout fills the task's fields and then calls `schedule`. On the
 * event thread, `execute` first records the selected nodes from the old rows. It then swaps in the
 * new rows and expanded keys and fires insert, delete and update events. Last, it finds each
 * recorded node's replacement by key and selects its new row.
 */
package CVS.deviations.table;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

/**
 * Fires the table change events for a new tree layout.
 */

class TreeFlushTask extends RunnableTask
{

    /**
     * New row list, with each node's row index already set by the layout.
     */
    ArrayList rows;
    /**
     * Keys of the expanded nodes in the new layout.
     */
    HashSet expandedKeys;
    /**
     * Maps each node's key to its node in the new layout, so a selection can be found again after
     * the rows are rebuilt.
     */
    HashMap rowsByKey;
    /**
     * rowDelta is the new row count minus the old one. firstChangedRow is the first row whose
     * content may differ; rows from it to the end are reported as updated.
     */
    int rowDelta, firstChangedRow;
    final TreeLayout layout;

    TreeFlushTask(TreeLayout layout)
    {
        Objects.requireNonNull(layout);
        this.layout = layout;
    }

    @Override
    public void execute()
    {
        // Selected rows must be turned into nodes before the rows are swapped, because the
        // selected indices refer to the old row list.
        try {

            // remember the selected items

            OrderTable table = layout.table.getTable();

            TreeNode2 [] selection = null;
            if (table != null) {
                int [] selectedRows = table.getSelectedRows();
                if ( (selectedRows != null) && (selectedRows.length > 0)) {
                    selection = new TreeNode2[ selectedRows.length ];
                    for (int i = 0; i < selectedRows.length; i++) {
                        int index = selectedRows[i];
                        // A selected index outside the old row list leaves its slot in the
                        // selection array null.
                        if ((index >= 0) && (index < layout.rows.size())) {
                            selection[i] = (TreeNode2) layout.rows.get(index);
                        }
                    }
                }
            }

            // save state

            int before = layout.rows.size();

            // The layout's rows and expanded keys are replaced only here, on the event thread, so
            // the table model reads a consistent list while it handles events.
            layout.rows = rows;
            layout.expandedKeys = expandedKeys;

            // change count

            if (rowDelta > 0)
                // inserts
                layout.table.fireTableRowsInserted(before, before + rowDelta - 1);
            else if (rowDelta < 0)
                // deletes
                layout.table.fireTableRowsDeleted(before + rowDelta, before - 1);

            // Insertions and deletions are reported at the end of the list. For example, going
            // from 5 rows to 8 inserts rows 5 to 7, and going from 5 to 3 deletes rows 3 and 4.
            // Every row that remains is then reported as updated.
            if (firstChangedRow < before)
                // updates
                layout.table.fireTableRowsUpdated(firstChangedRow, layout.rows.size() - 1);

            // Updating the table's events may have moved or cleared the selection, so it is
            // rebuilt from the recorded nodes.
            if ( (table != null) && (selection != null) ) {

                // clear selection

                table.getSelectionModel().clearSelection();

                // restore selection

                for (int i = 0; i < selection.length; i++) {
                    // The old node is matched to its new node by key, and the new node's row index
                    // was set during the layout walk. A node that has disappeared is simply not
                    // selected again.
                    TreeNode2 selected = (TreeNode2) rowsByKey.get( selection[i].getKey() );
                    if (selected != null) {
                        int index = selected.getRow();
                        // The first entry replaces whatever selection is there, and each later
                        // entry adds its row.
                        if (i == 0) {
                            table.getSelectionModel().setSelectionInterval(index, index);
                        } else {
                            table.getSelectionModel().addSelectionInterval(index, index);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - flush");
        }
    }

    /**
     * Runs at once on the swing thread, otherwise hands the task over to it.
     */

    public void schedule()
    {
        // Running directly on the event thread avoids waiting on the thread that must do the work.
        // From any other thread, invokeAndWait makes the caller wait until the new layout has been
        // applied.
        if (SwingUtils.isOnEventThread())
            run();
        else {
            try {
                SwingUtils.invokeAndWait(this);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "OPM - tree layout - invoke flush");
            }
        }
    }

}
