package CVS.quotes;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's authentication requests with the stored proxy user name and password, and
 * no other server's. The session argument is not kept.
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
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        return new PasswordAuthentication(username, password);
    }
}
