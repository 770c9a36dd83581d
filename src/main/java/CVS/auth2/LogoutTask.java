/*
 * Queued task that runs the bridge's logout of the previous session and then its login and token
 * delivery, in that order.
 */
package CVS.auth2;

import CVS.util.MonitorTask;

import java.util.Objects;

class LogoutTask extends MonitorTask {

    final KeycloakBridge owner;

    LogoutTask(final KeycloakBridge bridge) {
        super();
        owner = Objects.requireNonNull(bridge);
    }

    @Override
    public void execute() {
        // Logout must come first so the earlier session's tokens still exist for LogoutClient
        // before authorize overwrites them.
        owner.logoutAndReport();
        owner.deliverTokens();
    }
}
