package CVS.quotes;

import java.util.Objects;

/**
 * Refreshes the alternative data panel when the state of its selected source changes.
 */
class SourceStateListener implements StateListener2 {
    final AlternativeDataPanel panel;

    /**
     * Construct callback.
     */
    SourceStateListener(AlternativeDataPanel n) {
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
