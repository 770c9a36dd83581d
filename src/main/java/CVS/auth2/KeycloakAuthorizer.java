/*
 * Performs one OAuth authorization-code login with PKCE against the configured Keycloak endpoints
 * and turns the resulting credential into a JwtToken. authorize opens the login page in the
 * embedded JxBrowserBrowser when a Notifier was given, or through BrowserLauncher otherwise, and
 * waits on a loopback receiver for the code. The last token and error are kept for getTokens and
 * getError. onExecute stops a pending receiver and drops all references, after which authorize
 * returns null.
 */
package CVS.auth2;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.VerificationCodeReceiver;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.MemoryDataStoreFactory;

import CVS.util.DateTime;

import java.util.Arrays;

public class KeycloakAuthorizer extends GuardedTask {

    private KeycloakConfig config;
    private Notifier container;
    private PrefixedLogger logger;
    private JwtToken tokens;
    private AuthError error;
    /**
     * Set while a login is in progress so that onExecute can stop it; cleared after a successful
     * login.
     */
    private VerificationCodeReceiver receiver;

    public KeycloakAuthorizer(final KeycloakConfig settings, final Notifier notifier, final PrefixedLogger slog) {
        config = settings;
        container = notifier;
        logger = slog;
        tokens = null;
        error = null;
        receiver = null;
    }

    @Override
    public void onExecute() {
        if (receiver != null) {
            try {
                receiver.stop();
            } catch (final Throwable th) {
                // Errors from stopping the receiver are logged, and teardown continues.
                logger.logError("KC - stop the receiver", th);
            }
            receiver = null;
        }
        container = null;
        logger = null;
        config = null;
        tokens = null;
        error = null;
        super.onExecute();
    }

    public JwtToken authorize() {

        JwtToken t = null;
        AuthError e = null;

        // Fields are copied to locals so a concurrent onExecute does not change them mid-run. If
        // either is missing, the method only resets tokens and error and returns null.
        final KeycloakConfig cfg = config;
        final PrefixedLogger slog = logger;

        if (slog != null && cfg != null) {

            logSettings("Open authorization page", cfg);
            // With no Notifier the page is opened by BrowserLauncher instead of the embedded
            // browser.
            final BrowserAuthBase ba = (container != null) ? new JxBrowserBrowser(cfg, container, slog) : new BrowserLauncher(cfg, slog);
            try {

                final NetHttpTransport tr = new NetHttpTransport();
                final GsonFactory jf = new GsonFactory();
                // The flow and this memory store are rebuilt on every call, so authorize("user")
                // never finds a stored credential and always runs the browser login.
                final MemoryDataStoreFactory mf = new MemoryDataStoreFactory();

                // Authorization flow with PKCE support
                final AuthorizationCodeFlow flow = new AuthorizationCodeFlow.Builder(
                        BearerToken.authorizationHeaderAccessMethod(),
                        tr,
                        jf,
                        new GenericUrl(cfg.getTokenUrl()),
                        new ClientParametersAuthentication(cfg.getClientName(), cfg.getClientSecret()),
                        cfg.getClientName(),
                        cfg.getAuthUrl()
                ).setScopes(Arrays.asList(cfg.getClientId())).enablePKCE().
                        setDataStoreFactory(mf).
                        build();

                // Custom client receiver class
                final LocalServerReceiver local = new LocalServerReceiver.Builder().setHost("127.0.0.1").setPort(cfg.getTimeout()).build();
                // This wrapper is what onExecute stops if the login is abandoned.
                receiver = new DelegatingCodeReceiver(this, local);

                // Custom authorization procedure.
                final BiometricsAwareInstalledApp baia = new BiometricsAwareInstalledApp(this, flow, receiver, ba);
                // Blocks until the login redirects back with a code and that code has been
                // exchanged for tokens. Along the way BiometricsAwareInstalledApp adds the
                // enrollment flag, and the chosen browser opens the URL.
                final Credential credential = baia.authorize("user");

                final Long expiresInMillis = credential.getExpirationTimeMilliseconds();
                final String accessToken = credential.getAccessToken();
                final String refreshToken = credential.getRefreshToken();
                t = new JwtToken(accessToken, refreshToken, expiresInMillis);

                // Token values are masked in the log; only whether each one is present is written.
                slog.logInfo("Access token received: " + (t.getAccessToken() != null ? "***" : "null"));
                slog.logInfo("Refresh token received: " + (t.getRefreshToken() != null ? "***" : "null"));
                slog.logInfo("Username: " + t.getUsername());
                slog.logInfo("Enrollment: " + t.getEnrollment());
                slog.logInfo("Expires at: " + new DateTime(t.getAccessExpiry()));
                slog.logInfo("Refresh until: " + new DateTime(t.getRefreshExpiry()));

                // Dropping the reference keeps onExecute from stopping this receiver later.
                receiver = null;
                // The username is stored through setRedirectUri so the next embedded login can
                // fill it in.
                cfg.setRedirectUri(t.getUsername());
                final String enrollment = t.getEnrollment();
                // Only a webauthn enrollment changes the stored type; any other value leaves it
                // unchanged.
                if (enrollment != null && enrollment.equalsIgnoreCase("webauthn")) EnrollmentManager.getInstance().setType(EnrollmentType.BIOMETRICS);
            } catch (final Throwable th) {
                // A NullPointerException is taken to mean the user abandoned the login, so it
                // yields no AuthError and is not logged. Every other failure is logged and
                // reported with its message.
                final boolean canceledDialog = (th instanceof NullPointerException);
                if (!canceledDialog) {
                    e = new AuthError("KC auth - " + th.getLocalizedMessage());
                    slog.logError("Authorize", th);
                }
            }
            // The browser helper is finished here on both the success and the failure path.
            ba.execute();
        }
        
        // Both fields are overwritten on every call, so a cancelled login clears an earlier token
        // and error.
        tokens = t;
        error = e;
        
        return t;
    }

    private void logSettings(final String title, final KeycloakConfig cfg) {
        logger.logInfo(title);
        logger.logInfo("Settings: ");
        logger.logInfo("   -> token URL: " + cfg.getTokenUrl());
        logger.logInfo("   -> auth URL: " + cfg.getAuthUrl());
        logger.logInfo("   -> logout URL: " + cfg.getLogoutUrl());
        logger.logInfo("   -> scope: " + cfg.getClientId());
        logger.logInfo("   -> client id: " + cfg.getClientName());
        logger.logInfo("   -> secret: " + (cfg.getClientSecret() != null ? "***" : "null"));
    }

    public JwtToken getTokens() {
        return tokens;
    }

    public AuthError getError() {
        return error;
    }
}
