package CVS.M.pages;

import CVS.trading.orderentry.events.NoOpParkCareListener;
import CVS.domain.account.AccountDescriptor;
import CVS.util.ThreadSupport;

import java.util.Objects;

/**
 * Listener on the active book. Each account update hands a repaint to runLargeOperation instead of
 * repainting inside the callback.
 */
class PagesDialogListener extends NoOpParkCareListener {
    final PagesDialog dialog;

    PagesDialogListener(final PagesDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void accountUpdated(final AccountDescriptor descriptor) {
        ThreadSupport.runLargeOperation(new RepaintTask(this));
    }
}
