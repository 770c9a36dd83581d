/*
 * Holds the row view of the positions tree as the table shows it: the flat list of visible nodes
 * and the keys of expanded nodes. `flush` walks the tree model depth first, taking each node
 * before its children and descending only into expanded nodes. It hands the new row list to a
 * flush task, which swaps it in and fires table events on the event thread. The row list is read
 * by `getItemAt` and `getRowCount`, and is replaced only by that task.
 */
package CVS.deviations.table;

import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class TreeLayout
{
    /**
     * Current visible rows, in display order; index i is table row i.
     */
    ArrayList rows;
    private PositionTree model;
    /**
     * Table model that receives the row events; the repaint and flush tasks reach it through this
     * field.
     */
    OrderTableModel table;
    private boolean autoLayout;
    /**
     * Keys of the nodes that were expanded at the last flush.
     */
    HashSet expandedKeys;

    public TreeLayout(OrderTableModel table)
    {
        this.table = table;
        rows = new ArrayList();
        model = new PositionTree();
        autoLayout = true;
        expandedKeys = new HashSet();
    }

    public boolean isAutoLayout()
    {
        return autoLayout;
    }

    public void setAutoLayout(boolean autoLayout)
    {
        this.autoLayout = autoLayout;
    }

    public PositionTree getModel()
    {
        return model;
    }

    public HashSet getExpandedKeys()
    {
        return expandedKeys;
    }

    /**
     * Synchronized, so two flushes can't build row lists at the same time. When called off the
     * event thread, it returns only after the flush task has run, because the task waits for the
     * event thread.
     */
    public synchronized void flush()
    {
        try {
            HashMap rowsByKey = new HashMap();
            HashSet expandedKeys = new HashSet();
            ArrayList rows = new ArrayList();
            // The root itself is never a row; each of its children starts a top-level branch.
            for (int i = 0; i < model.getRoot().getChildCount(); i++)
                collectRows(rows, expandedKeys, rowsByKey, model.getRoot().getChild(i));
            // Positive when rows were added and negative when rows were removed; the task turns
            // this into insert or delete events at the end of the table.
            int rowDelta = rows.size() - this.rows.size();
            // Always 0 here, so the task reports every remaining row as updated whenever the old
            // layout had rows.
            int firstChangedRow = 0;
            TreeFlushTask task = new TreeFlushTask(this);
            task.rows = rows;
            task.rowsByKey = rowsByKey;
            task.expandedKeys = expandedKeys;
            task.firstChangedRow = firstChangedRow;
            task.rowDelta = rowDelta;
            task.schedule();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - flush");
        }
    }

    public void setModel(PositionTree model)
    {
        this.model = model;
    }

    /**
     * Pre-order walk: the node gets the next row index before its children, and a collapsed node's
     * descendants are skipped entirely. For example, a root child A that is expanded with children
     * B and C gives rows A=0, B=1, C=2, while a collapsed A gives only A=0.
     */
    private void collectRows(ArrayList rows, HashSet expandedKeys, HashMap rowsByKey, TreeNode2 item)
    {
        rows.add(item);
        item.setRow(rows.size() - 1);
        // Nodes with equal keys overwrite each other here, so only the last one visited can have
        // its selection restored.
        rowsByKey.put(item.getKey(), item);
        if (item.isExpanded())
        {
            expandedKeys.add(item.getKey());
            for (int i = 0; i < item.getChildCount(); i++)
                collectRows(rows, expandedKeys, rowsByKey, item.getChild(i));
        }
    }

    /**
     * Repaints all rows without changing the layout.
     */

    public void repaint()
    {
        try {
            new RepaintTask(this).schedule();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - execute repaint");
        }
    }

    public void relayout()
    {
        try {
            // Any open cell editor is dropped first, because the rows it edits may move when the
            // layout is rebuilt.
            table.getTable().removeEditor();
            setModel(model);
            flush();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - relayout");
        }
    }

    public TreeNode2 getItemAt(int index)
    {
        TreeNode2 result = null;
        try {
            // An index outside the current rows yields null instead of an exception.
            if ((index >= 0) && (index < rows.size())) result = (TreeNode2) rows.get(index);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - get item at: " + index);
        }
        return result;
    }

    public int getRowCount()
    {
        int result = 0;
        try {
            result = rows.size();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - get rows count");
        }
        return result;
    }

}
