package CVS.quotes;

import java.util.Objects;

/**
 * Handle state notifications.
 */
class ConnectionListener implements StateListener2 {
    final AlternativeDataPanel panel;

    /**
     * Construct callback.
     */
    ConnectionListener(AlternativeDataPanel n) {
        Objects.requireNonNull(n);
        panel = n;
    }

    /**
     * Transition notifications.
     */
    @Override
    public void onStateChanged(ConnectionState n, ConnectionState n2) {
        // Callbacks may arrive off the Swing thread, so the refresh is handed to it, running at
        // once when already there.
        CVS.util.SwingUtils.invokeNowOrLater(new RefreshTask(this));
    }
}
