/*
 * Runs on the event thread through invokeAndWait in ScaleInOrderPlacer. It shows a modal Ok/Cancel
 * prompt after an order fails and stores the user's choice in the shared answer object, which the
 * waiting placer thread then reads.
 */
package CVS.scalein;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.util.RunnableTask;

import java.util.Objects;

class ConfirmOrdersTask extends RunnableTask
{
    final String message;
    final OrderConfirmAnswer answer;
    final ScaleInOrderPlacer owner;
    
    ConfirmOrdersTask(final ScaleInOrderPlacer owner, final String message, final OrderConfirmAnswer answer) {
        super();
        this.message = message;
        this.answer = answer;
        this.owner = Objects.requireNonNull(owner);
    }
    
    @Override
    protected void execute() {
        final ConfirmationDialog confirmationDialog = new ConfirmationDialog("Order submision intrerrupted at \"" + this.message + "\", do you want to continue?", "Ok", "Cancel");
        // The modal show blocks until the user answers, so wasConfirmed is read only after a
        // choice is made.
        confirmationDialog.showPopupOnTop(this.owner.parentComponent, true);
        this.answer.confirmed = confirmationDialog.wasConfirmed();
        confirmationDialog.dispose();
    }
}
