/*
 * Connects a host UI to the Keycloak login. It owns the BrowserContainer that shows the embedded
 * page and the KeycloakAuthorizer that runs the flow, and it forwards results to a TokenListener2.
 * startAuthorization queues a LogoutTask, which first logs out any previous session, then runs the
 * blocking login and hands the token to the TokenManager and the listener. Page events from the
 * container come back through notifyPageLoaded and onPageFailed.
 */
package CVS.auth2;

import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class KeycloakBridge extends GuardedTask {

    private TokenListener2 listener;
    private TokenManager tokenManager;
    private PrefixedLogger logger;
    private KeycloakAuthorizer authorizator;
    private BrowserContainer container;

    public KeycloakBridge(final TokenListener2 slistener, final int width, final int height, final TokenManager manager, final PrefixedLogger slog) {
        listener = slistener;
        tokenManager = manager;
        logger = slog;
        final KeycloakConfig assessedConfig = manager.getConfig();
        container = new BrowserContainer(this, width, height, slog);
        // If the authorizer cannot be built, the error is reported and the field stays null;
        // deliverTokens then reports "Authorizator unavailable".
        try {
            authorizator = new KeycloakAuthorizer(assessedConfig, container, slog);
        } catch (final Throwable th) {
            ErrorReporter.report(th, getClass(), "KC Bridge - create the authorizator");
            authorizator = null;
        }
    }

    @Override
    public void onExecute() {
        // The authorizer is finished first; the other references are then dropped so that late
        // callbacks find no listener or manager.
        if (authorizator != null) authorizator.execute();
        container.releaseLogger();
        tokenManager = null;
        logger = null;
        listener = null;
        super.onExecute();
    }

    public JComponent getComponent() {
        return container;
    }

    /**
     * Calls while running or once done are ignored, as are calls after onExecute has cleared the
     * manager.
     */
    public void startAuthorization(final String username) {
        if (isRunning()) return;
        if (isDone()) return;
        final TokenManager manager = tokenManager;
        if (manager == null) return;
        // The username goes into the config through setRedirectUri, where the embedded browser
        // reads it to fill the login form.
        manager.getConfig().setRedirectUri(username);
        // The work is queued on the default context instead of running on the caller's thread,
        // because authorize blocks until the login completes.
        ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(new LogoutTask(this));
    }

    final void logoutAndReport() {
        // Only a session holding tokens from an earlier login is logged out. The client is
        // finished right after, and a logout error is shown in a dialog over the container.
        if (authorizator != null && authorizator.getTokens() != null) {
            final TokenManager manager = tokenManager;
            if (manager == null) return;
            final KeycloakConfig cfg = manager.getConfig();
            final LogoutClient client = new LogoutClient(cfg, authorizator.getTokens(), logger);
            final AuthError err = client.logout();
            client.execute();
            if (err != null) JOptionPane.showMessageDialog(container, "Logged out with error: " + err);
        }
    }

    final void deliverTokens() {
        final TokenManager manager = tokenManager;
        if (manager == null) return;
        final JwtToken set = (authorizator == null) ? null : authorizator.authorize();
        // The manager is given the result even when it is null.
        manager.setToken(set);
        // Listeners are not notified once isRunning or isDone is true.
        if (isRunning()) return;
        if (isDone()) return;
        if (set != null) {
            notifyTokens(set);
        } else {
            final AuthError authError = (authorizator == null) ? new AuthError("Authorizator unavailable") : authorizator.getError();
            // A null error, as after a cancelled login, notifies nobody.
            if (authError != null) {
                notifyError(authError);
            }
        }
    }

    private void notifyTokens(final JwtToken token) {
        final TokenListener2 tl = listener;
        if (tl == null) return;
        tl.onTokens(token);
    }

    private void notifyError(final AuthError error) {
        final TokenListener2 tl = listener;
        if (tl == null) return;
        tl.onError(error);
    }

    final void notifyPageLoaded(final String url) {
        final TokenListener2 tl = listener;
        if (tl == null) return;
        tl.onRedirect(url);
    }

    final void onPageFailed(final String url, final String error) {
        final PrefixedLogger l = logger;
        // A failed page is logged as a warning and reported to the listener as an AuthError
        // carrying the error text.
        if (l != null) l.logWarning(error);
        final TokenListener2 tl = listener;
        if (tl == null) return;
        tl.onError(new AuthError(error));
    }

    public JwtToken getTokens() {
        return (authorizator == null) ? null : authorizator.getTokens();
    }
}
