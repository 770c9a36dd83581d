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
