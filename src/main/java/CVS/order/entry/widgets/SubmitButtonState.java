/*
 * Enables or disables the submit button according to an active flag, which starts out true.
 */
package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.util.ScheduledTask;

import java.util.Objects;

class SubmitButtonState extends LifecycleObject {
    private ScheduledTask task;
    private OrderButtonsPane buttons;
    private boolean active;

    public SubmitButtonState(CancelReplacePreviewDialog dialog, OrderButtonsPane buttons) {
        super();
        Objects.requireNonNull(dialog);
        this.buttons = buttons;
        this.active = true;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // After release the buttons reference is null, so later enable and disable calls do
        // nothing.
        cancelTask();
        buttons = null;
        super.release();
    }

    private void cancelTask() {
        // The task is checked and cleared under the object's lock, so two concurrent calls cannot
        // both cancel it.
        synchronized (this) {
            if (task != null) {
                task.cancelSafely();
                task = null;
            }
        }
    }

    private void disableButtons() {
        if (buttons != null) {
            buttons.disableSubmit();
        }
    }

    private void enableButtons() {
        // Enabling also requires the active flag, so an inactive state never turns the button back
        // on.
        if (buttons != null && active) {
            buttons.enableSubmit();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            enableButtons();
        }
        if (!this.active) {
            disableButtons();
        }
    }

}
