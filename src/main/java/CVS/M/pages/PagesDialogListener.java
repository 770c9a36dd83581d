/*
 * Repaints a PagesDialog when an account's connection status changes, by queuing a RepaintTask
 * through ThreadSupport.runLargeOperation; other account events get the parent's behaviour.
 */
package CVS.M.pages;

import CVS.events.NoOpParkCareListener;
import CVS.r.order.AccountDescriptor;
import CVS.util.ThreadSupport;

import java.util.Objects;

class PagesDialogListener extends NoOpParkCareListener {
    final PagesDialog dialog;

    PagesDialogListener(final PagesDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void fireConnectionStatusUpdated(final AccountDescriptor descriptor) {
        ThreadSupport.runLargeOperation(new RepaintTask(this));
    }
}
