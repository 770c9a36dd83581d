/*
 * Like CrossItemWarningTask, but shows a single dialog for a list of ActionContext entries, one
 * for each order that would cross. checkCrossWarningsForOrders runs it through
 * SwingUtils.invokeAndWait and then treats a true flag as approval.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class CrossListWarningTask extends RunnableTask {
    final ObjectList crossItems;

    final CancelFlag result;

    CrossListWarningTask(ObjectList crossItems, CancelFlag result) {
        this.crossItems = crossItems;
        this.result = result;
    }

    @Override
    public void execute() {
        // show cross warning dialog
        CrossingOrdersDialog dialog = new CrossingOrdersDialog(crossItems);
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                Messages.getMessage("OrderEntry", "Warning"), true);

        result.cancelled = dialog.wasConfirmed();
    }
}
