package CVS.quotes;

import java.util.Objects;

/**
 * Request handler for refreshing the panel.
 */
class RefreshTask extends CVS.util.RunnableTask {

    final SourceStateListener listener;

    /**
     * Construct refresh.
     */
    RefreshTask(SourceStateListener n) {

        super();

        Objects.requireNonNull(n);
        listener = n;
    }

    /**
     * Refreshes the panel status.
     */
    @Override
    protected void execute() {
        // Refreshes from whatever source the panel currently shows, not necessarily the one that
        // notified.
        listener.panel.refreshStatus();
    }

}
