package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.LogManager;
import CVS.connection.ServerConnection;

import java.net.Authenticator;

/**
 * Server connection that applies the proxy settings when it is constructed.
 */
class ProxiedSession extends ServerConnection {


    public ProxiedSession(ServerConfig2 config, LogManager manager) {
        super(config, manager);
        // connect runs inside the constructor, after the superclass has been set up.
        connect();
    }



    /**
     * Name under which the requests of this session are sent (set by MdpConnection.setName).
     */
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Before a login: the reconnect count of an earlier session does not carry over.
     */
    public void resetSession() {
        resetReconnectCount();
    }

    /**
     * After a successful login a dropped channel is reconnected.
     */
    public void startSession() {
        enableReconnect();
    }

    /**
     * Ends the session: a dropped channel is no longer reconnected. The channel stays open until
     * close(), so a logout request can still be sent.
     */
    public void disconnect() {
        disableReconnect();
    }

    /**
     * A session listener receives the messages of the session.
     */
    public void addListener(SessionListener listener) {
        addCallback(listener);
    }

    public void removeListener(SessionListener listener) {
        removeCallback(listener);
    }

    @Override
    public void release() {
        // Calls after the first release return at once.
        if (isReleased2()) {
            return;
        }
        super.release();

    }


    public void connect() {
        ProxySettings proxySettings = ProxySettings.load();
        // These are JVM-wide system properties, so they affect every HTTP connection in the
        // process, not only this session.
        if (proxySettings != null && proxySettings.isEnabled()) {
            try {
                // Set some JVM properties so any sub objects such as URL can then resolve to the correct
                // endpoint:
                System.setProperty("proxySet", "true");

                String host = proxySettings.getHost();
                if (host != null) {
                    System.setProperty("http.proxyHost", host);
                }
                int port = proxySettings.getPort();
                String port0 = String.valueOf(port);
                if (port0 != null) {
                    System.setProperty("http.proxyPort", port0);
                }

                //set the login/password
                String user = proxySettings.getUserName();
                String pwd = proxySettings.getPassword();
                // Authenticator.setDefault replaces the JVM-wide default. A user name without a
                // password, or a password without a user name, installs no authenticator.
                if ((user != null) && (user.length() > 0) && (pwd != null) && (pwd.length() > 0)) {
                    Authenticator.setDefault(new ProxyAuthenticator(this, user, pwd));
                }

            } catch (Throwable t) {
                // The error is reported and not rethrown, so construction still completes.
                ErrorReporter.report(t, getClass(), "set http proxy");
            }
        }
    }
}
