/*
 * Opens the modal cross dialog, filled in from the owning CrossOrderAction's two orders, fill
 * price and quantity, then copies the accepted flag and the edited values into a CrossResult.
 * CrossOrderAction.perform runs this task through SwingUtils.invokeAndWait and carries out the
 * cross only when approved is true.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.orderentry3.CrossOrderDialog;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class CrossOrderDialogTask extends RunnableTask {

    final CrossResult holder;

    CrossOrderDialogTask(CrossOrderAction crossOrderAction, CrossResult holder) {
        this.holder = holder;

        Objects.requireNonNull(crossOrderAction);
        crossAction = crossOrderAction;

    }

    /**
     * Show the dialog to execute the cross of the two orders.
     */
    @Override
    protected void execute() {
        CrossOrderDialog dialog = new CrossOrderDialog(crossAction.firstOrder, crossAction.secondOrder, crossAction.fillPrice, crossAction.crossQuantity);

        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                Messages.getMessage("OrderEntry", "Cross"), true);

        // copy the data that the user changed in the dialog
        holder.approved = dialog.isAccepted();
        // The values are copied whether or not the dialog was accepted; perform reads them only
        // after it has checked approved.
        holder.fillPrice = dialog.getFillPrice();
        holder.crossQuantity = dialog.getQuantity();
        holder.firstOrder = dialog.getFirstCrossOrderPrice();
        holder.secondOrder = dialog.getSecondCrossOrderPrice();
        dialog.dispose();
    }

    final CrossOrderAction crossAction;
}
