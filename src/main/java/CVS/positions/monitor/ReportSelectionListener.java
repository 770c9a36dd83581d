/*
 * Selection listener that hands each array of selected row indices to its controller's
 * updateActions, which accepts null or empty arrays.
 */
package CVS.positions.monitor;

import java.util.Objects;

class ReportSelectionListener implements SelectedRowsListener
{
    final ReportActionsController controller;

    ReportSelectionListener(ReportActionsController _controller)
    {
        Objects.requireNonNull(_controller);
        controller = _controller;
    }

    @Override
    public void onRowsSelected(int[] rows)
    {
        controller.updateActions(rows);
    }
}
