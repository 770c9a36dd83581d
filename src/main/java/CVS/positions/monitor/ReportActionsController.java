/*
 * Enables or disables a view's report actions according to the current table selection. The
 * constructor subscribes a ReportSelectionListener to the selection monitor, which forwards each
 * selection as row indices to updateActions; release unsubscribes it and drops every reference.
 * updateActions expands each selected row into its leaf nodes through position and order groups,
 * disables the actions at the first leaf found twice, and otherwise enables them, keeping the
 * result for isEnabled.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.TreeLayout;
import CVS.deviations.table.TreeNode2;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class ReportActionsController extends LifecycleObject
{
    private ReportActionsView view;
    private SelectionMonitor selectionSource;
    private TreeLayout reportRows;
    private ReportSelectionListener listener;
    private boolean enabled;

    /**
     * Starts enabled and registers at once, so the view changes only on the first selection event;
     * _selectionSource must not be null.
     */
    public ReportActionsController(ReportActionsView _view, SelectionMonitor _selectionSource, TreeLayout _reportRows)
    {
        view = _view;
        selectionSource = _selectionSource;
        reportRows = _reportRows;
        enabled = true;
        listener = new ReportSelectionListener(this);
        _selectionSource.addListener(listener);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Unsubscribing first stops selection events from reaching a released controller.
        selectionSource.removeListener(listener);

        listener = null;
        view = null;
        selectionSource = null;
        reportRows = null;

        super.release();
    }

    // actions are enabled only when no selected leaf appears twice
    final void updateActions(int[] selectedRows)
    {
        try
        {
            // Fields are copied to locals and null-checked so that a call arriving after release
            // returns without touching the view.
            ReportActionsView _view = view;

            if (_view == null)
                return;

            TreeLayout _rows = reportRows;

            if (_rows == null)
                return;

            boolean duplicatesFound = false;
            ObjectList unique = new ObjectList();

            // A null or empty selection finds no duplicates and so enables the actions. Example:
            // selecting a position group together with one of its own leaf rows yields that leaf
            // twice and disables them.
            if (selectedRows != null && selectedRows.length > 0)
            {
                for(int i = 0; i < selectedRows.length; ++i)
                {
                    TreeNode2 node = _rows.getItemAt(selectedRows[i]);

                    if (!collectUnique(node, unique))
                    {
                        duplicatesFound = true;
                        break;
                    }
                }
            }

            unique.release();

            if (duplicatesFound)
            {
                enabled = false;
                _view.disableActions();
            }
            else
            {
                enabled = true;
                _view.enableActions();
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "OPM - report actions controller update");
        }
    }

    /**
     * Walks groups depth first and adds each leaf to unique after an indexOf lookup; returns false
     * at the first leaf already present, which also ends the caller's loop.
     */
    private boolean collectUnique(TreeNode2 item, ObjectList unique)
    {
        boolean ok = true;

        if (item instanceof PositionGroup)
        {
            PositionGroup positionGroup = (PositionGroup) item;

            for (int idxChild = 0; idxChild < positionGroup.getChildCount(); ++idxChild)
            {
                if (!collectUnique(positionGroup.getChild(idxChild), unique))
                {
                    ok = false;
                    break;
                }
            }
        }
        else if (item instanceof OrdersGroup)
        {
            OrdersGroup ordersGroup = (OrdersGroup) item;

            for (int idxChild = 0; idxChild < ordersGroup.getChildCount(); ++idxChild)
            {
                if (!collectUnique(ordersGroup.getChild(idxChild), unique))
                {
                    ok = false;
                    break;
                }
            }
        }
        else
        {
            if (unique.indexOf(item) < 0)
                unique.add(item);
            else
                ok = false;
        }

        return ok;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
