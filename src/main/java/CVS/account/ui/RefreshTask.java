package CVS.account.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs an account change on the event thread: a single account notice (force) refreshes the shown
 * values at once, a change to the account list reloads the account choice.
 */
class RefreshTask extends RunnableTask {

    private final AccountChangeListener listener;
    private final boolean force;

    RefreshTask(AccountChangeListener listener, boolean force) {
        this.listener = Objects.requireNonNull(listener);
        this.force = force;
    }

    @Override
    protected void execute() {
        if (force) {
            listener.owner.refreshPreview();
        } else {
            listener.owner.refreshAccounts();
        }
    }
}
