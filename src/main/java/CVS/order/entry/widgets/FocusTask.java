/*
 * Moves keyboard focus to the control the dialog names as its default: the first quantity field,
 * the price field, the submit button or the cancel button.
 */
package CVS.order.entry.widgets;

import CVS.orderentry.OrderEditorPanel;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.util.Objects;

class FocusTask extends RunnableTask {
    final FocusOnAncestorListener listener;

    FocusTask(FocusOnAncestorListener listener) {
        super();
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    public void execute() {
        // The checks run in this order and the first true one wins; if none is true, focus is left
        // where it is.
        if (listener.dialog.isDefaultFocusQuantity()) {
            OrderEditorPanel field = listener.dialog.quantityFields[0];
            if (field != null) {
                // The first focusable component inside the editor panel gets the request. If none
                // is found, focus does not change.
                Component c = SwingUtils2.findFocusableComponent(field);
                if (c != null) {
                    c.requestFocus();
                }
            }
        }
        else if (listener.dialog.isDefaultFocusPrice()) {
            if (listener.dialog.priceField != null) {
                Component c = SwingUtils2.findFocusableComponent(listener.dialog.priceField);
                if (c != null) {
                    c.requestFocus();
                }
            }
        }
        else if (listener.dialog.isDefaultFocusYes()) {
            listener.dialog.extraPanel.focusSubmit();
        }
        else if (listener.dialog.isDefaultFocusNo()) {
            listener.dialog.extraPanel.focusCancel();
        }
    }
}
