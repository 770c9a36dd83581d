package CVS.orderentry.toolbar;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Disables the account field
 */
class DisableAccountFieldTask
    extends RunnableTask
{
    DisableAccountFieldTask(AccountField toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void execute() {
        // Queued by pushBusy or popBusy when the pending count is above zero.
        toolbar.setEnabled(false);
    }

    final AccountField toolbar;
}
