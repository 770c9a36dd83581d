package CVS.auth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.quotes.AuthConfig;
import CVS.quotes.LoginResult;
import CVS.quotes.LoginStatus;
import CVS.quotes.ServerAPI;

import java.awt.Component;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The browser sign-in against the stand-in's identity server, which the shipped config_prod.xml
 * names: the embedded browser's authorization gives the data file's first user tokens, and the
 * trading server logs in with its access token, not with one it did not issue.
 */
class KeycloakLoginTest {

    @TempDir
    static Path workingFolder;

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theBrowserSignInLogsInToTheTradingServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_prod.xml"),
                Files.readString(Path.of("src/main/resources/settings/config_prod.xml")).replace("8971", String.valueOf(port)));
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.server.startIdentity(port);

        Notifier page = new Notifier() {
            public void showDialog(Component frame) { }
            public void showMessage(String text) { }
            public void showMessage(String title, String note) { }
        };
        KeycloakAuthorizer authorizer = new KeycloakAuthorizer(ProviderRegistry.getInstance().getConfig(), page, new PrefixedLogger("primary"));
        JwtToken token = assertTimeoutPreemptively(Duration.ofSeconds(30), authorizer::authorize);
        assertEquals("demo", token.getUsername());

        TokenManager primary = ProviderRegistry.getInstance().getProvider("primary");
        ServerAPI api = ServerAPI.getInstance();
        String access = token.getAccessToken();
        // a signature that ends in "AA" already would be left as it was signed
        primary.setToken(new JwtToken(access.substring(0, access.length() - 2) + (access.endsWith("AA") ? "BB" : "AA"), token.getRefreshToken(), token.getAccessExpiry()));
        assertTrue(api.loginWithCurrentCredentials(), "connect");
        assertEquals(LoginStatus.INVALID_CREDENTIALS, api.login(new AuthConfig(token), null).getStatus());

        primary.setToken(token);
        assertTrue(api.loginWithCurrentCredentials(), "connect again");
        LoginResult result = api.login(new AuthConfig(token), null);
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals("1001", api.getSessionIdValue());
    }
}
