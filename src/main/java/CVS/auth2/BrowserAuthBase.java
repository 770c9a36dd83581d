/*
 * Common base for the Browser implementations used by the authorization flow: it holds the
 * Keycloak settings and logger for subclasses and drops them in onExecute, and its own browse does
 * nothing.
 */
package CVS.auth2;

import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp.Browser;

import java.io.IOException;

class BrowserAuthBase extends GuardedTask implements Browser {

    private KeycloakConfig settings;
    private PrefixedLogger logger;

    public BrowserAuthBase(final KeycloakConfig settings, final PrefixedLogger logger) {
        this.settings = settings;
        this.logger = logger;
    }

    @Override
    public void onExecute() {
        // After this both getters return null, so subclasses must not rely on them once onExecute
        // has run.
        settings = null;
        logger = null;
        super.onExecute();
    }

    protected KeycloakConfig getSettings() {
        return settings;
    }

    protected PrefixedLogger getLogger() {
        return logger;
    }

    @Override
    public void browse(String url) throws IOException {
        /* NOP */
    }
}
