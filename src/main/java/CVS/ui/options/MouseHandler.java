/*
 * Task that, when executed, creates a ClampedPopup on the table and stores it as the table's
 * tooltip.
 */
package CVS.ui.options;

import CVS.orderentry3.ClampedPopup;
import CVS.util.RunnableTask;

class MouseHandler extends RunnableTask {
    final FuturesTable table;

    MouseHandler(FuturesTable futurestable) {
        super();
        table = futurestable;
    }

    @Override
    public void execute() {
        table.tooltip = new ClampedPopup(table);
    }
}
