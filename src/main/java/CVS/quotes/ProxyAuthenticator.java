package CVS.quotes;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request with the stored proxy user name and password. The session
 * argument is not kept.
 */
class ProxyAuthenticator extends Authenticator {

    private String username;
    char[] password;

    public ProxyAuthenticator(ProxiedSession session, String username, String password) {
        this.username = username;
        this.password = password.toCharArray();
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
