/*
 * Turns the confirmation popup's button commands into an approved or declined answer on the dialog
 * and records the choice in the conditional orders log.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ConfirmationButtonListener implements StringActionListener {

    final ConditionalOrderConfirmDialog dialog;

    ConfirmationButtonListener(ConditionalOrderConfirmDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String cmd) {
        // Commands are compared with the exact strings the dialog gives its buttons; any other
        // command is ignored. Yes hides the dialog and marks it approved.
        if (cmd.equals("Press Yes to continue connecting and place the order")) {
            dialog.setVisible(false);
            dialog.approved = true;
            ConditionalOrdersLog.log(
                    "ConfirmationDialog -> Conditional order: " +
                    dialog.order.getConditionalOrderId() + " triggered. \n" +
                    "Message: You are disconnected from " +
                    dialog.order.getMessageView().getAccount() +
                    " would you like to reconnect and place the order? -> user approved dialog. \n");

        } else if (cmd.equals("Press No to disable conditional order")) {
            // No hides the dialog and marks it declined. Its log entry also says the order will be
            // disabled, but this method does not disable it.
            dialog.setVisible(false);
            dialog.approved = false;
            ConditionalOrdersLog.log(
                    "ConfirmationDialog -> Conditional order: " +
                    dialog.order.getConditionalOrderId() + " triggered. \n" +
                    "Message: You are disconnected from " +
                    dialog.order.getMessageView().getAccount() +
                    " would you like to reconnect and place the order? -> user disapproved dialog. \n" +
                    "conditional order: " + dialog.order.getConditionalOrderId() +
                    " will be disabled. \n");

        } else if (cmd.equals("Press edit to change this conditional order")) {
            // Edit keeps the dialog open and leaves approved false even after an approved edit, so
            // Yes must still be pressed to approve.
            dialog.editOrder();
            dialog.approved = false;
        }
    }
}
