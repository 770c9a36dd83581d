/*
 * Shows a modal crossing-orders warning for one ActionContext and stores the user's answer in a
 * CancelFlag. checkCrossWarnings runs this task through SwingUtils.invokeAndWait and returns true
 * when the flag is true.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class CrossItemWarningTask extends RunnableTask {

    final ActionContext crossItem;

    final CancelFlag result;

    CrossItemWarningTask(ActionContext crossItem, CancelFlag result) {
        this.crossItem = crossItem;
        this.result = result;
    }

    @Override
    public void execute() {
        // show cross warning dialog
        CrossingOrdersDialog dialog = new CrossingOrdersDialog(crossItem);
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                Messages.getMessage("OrderEntry", "Warning"), true);

        result.cancelled = dialog.wasConfirmed();
    }
}
