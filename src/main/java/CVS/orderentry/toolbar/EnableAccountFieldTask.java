package CVS.orderentry.toolbar;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Enables the account field
 */
class EnableAccountFieldTask
    extends RunnableTask
{
    EnableAccountFieldTask(AccountField toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void execute() {
        // Queued by pushBusy or popBusy when the pending count is zero or less.
        toolbar.setEnabled(true);
    }

    final AccountField toolbar;
}
