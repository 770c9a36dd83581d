package CVS.workspace;

import CVS.quotes.ServerAPI;
import CVS.util.ScheduledTask;

/**
 * Scheduled poll of the server's logging-in state.
 */
class SubscriptionWatcher extends ScheduledTask {
    final ConnectionStatusItem panel;

    /**
	 * Creates a subscription watcher.
	 * 
	 * @param panel
	 *            the status panel.
	 */
    SubscriptionWatcher(ConnectionStatusItem panel) {
        // Required stuff.
        super();
        this.panel = panel;
    }

    /**
	 * Cancels the task.
	 */
    @Override
	public void cancel() {
        // Do the standard stuff.
        super.cancel();
    }

    /**
	 * Tracks the login state.
	 */
    @Override
	public void execute() {
        // Check if we're loggin in or just logged in.
        ServerAPI server = ServerAPI.getInstance();
        boolean loggingIn = server.isLoggingIn();
        // Comparing with the cached flag means the view is redrawn only when the state actually
        // changes, not on every run.
        if (panel.loggingIn != loggingIn) {
            panel.loggingIn = loggingIn;
            // Refresh the view.
            panel.refreshView();
        }
    }
}
