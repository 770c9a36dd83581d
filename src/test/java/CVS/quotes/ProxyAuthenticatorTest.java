package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator.RequestorType;
import java.net.PasswordAuthentication;

import org.junit.jupiter.api.Test;

/**
 * The proxy's user name and password, as ProxiedSession installs them for the whole process.
 */
class ProxyAuthenticatorTest {

    @Test
    void answersTheProxyAndNoOtherServer() {
        ProxyAuthenticator authenticator = new ProxyAuthenticator(null, "proxyuser", "proxypass");

        PasswordAuthentication proxy = authenticator.requestPasswordAuthenticationInstance("proxy.local", null, 3128,
                "http", "proxy", "basic", null, RequestorType.PROXY);
        assertEquals("proxyuser", proxy.getUserName());
        assertArrayEquals("proxypass".toCharArray(), proxy.getPassword());

        assertNull(authenticator.requestPasswordAuthenticationInstance("www.example.com", null, 80,
                "http", "site", "basic", null, RequestorType.SERVER));
    }
}
