package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;

/**
 * Background step posted for every new log event. It refreshes the list view, then handles the
 * disconnect and unable-to-connect popups.
 */
class LogEventAction extends LargeOperation {
    // Associated model.
    final LogEventListModel owner;
    // Action event.
    private LogEvent event;

    /**
     * Creates the action handler.
     * 
     * @param owner
     *            creation owner.
     * @param event
     *            current event.
     */
    LogEventAction(LogEventListModel owner, LogEvent event) {
        // Required stuff.
        super();
        this.owner = owner;
        this.event = event;
    }

    /**
     * Notifies the view about an update.
     */
    @Override
    public void prepare() {
        // Signals the whole range from 0 to the last index, so the view refreshes every row and
        // not just the new one.
        owner.fireContentsChanged(owner, 0, owner.log.size() - 1);
    }

    /**
     * Waits and hides the disconnected popup, if needed.
     */
    @Override
    public void doWork() {
        // If the event is disconnected, we need to hide the popup.
        if (event.getType() == LogEventType.DISCONNECTED) {
            // Only DISCONNECTED events block this worker, for 6.5 seconds, before hiding the
            // popup. If the sleep is interrupted, the interruption is reported and the popup is
            // not hidden.
            try {
                // Wait for it.
                Thread.sleep(6500);
                // Hide the disconnected indicator.
                owner.connection.hideDisconnectedPopup();
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "Disconnected Popup Thread");
            }
        }
    }

    /**
     * Handles the unable to connect popup.
     */
    @Override
    public void complete() {
        // Check if unable to connect is set.
        if (event.getType() == LogEventType.UNABLE_TO_CONNECT) {
            // Forward to the view.
            owner.connection.showUnableToConnectPopup();
        }
        // Check again if unable to connect is set.
        if (event.getType() == LogEventType.UNABLE_TO_CONNECT) {
            // Hide the popup.
            owner.connection.hideUnableToConnectPopup();
        }
    }
}
