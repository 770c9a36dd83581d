/*
 * Runs the library's installed-app authorization flow, but first tags the authorization URL with
 * whether this installation has enrolled biometrics, as read from EnrollmentManager. Only then is
 * the URL handed on to the browser.
 */
package CVS.auth2;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.AuthorizationCodeRequestUrl;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.java6.auth.oauth2.VerificationCodeReceiver;

import java.io.IOException;
import java.util.Objects;

class BiometricsAwareInstalledApp extends AuthorizationCodeInstalledApp {

    BiometricsAwareInstalledApp(final KeycloakAuthorizer host, final AuthorizationCodeFlow flow, final VerificationCodeReceiver receiver, final BrowserAuthBase browser) {
        super(flow, receiver, browser);
        // The host is only checked for null; it is not kept.
        Objects.requireNonNull(host);
    }

    @Override
    protected void onAuthorization(final AuthorizationCodeRequestUrl urlIn) throws IOException {
        final EnrollmentManager manager = EnrollmentManager.getInstance();
        if (manager.getType() == EnrollmentType.BIOMETRICS) {
            urlIn.set("hasEnrolledWithBiometrics", "true");
        } else {
            urlIn.set("hasEnrolledWithBiometrics", "false");
        }
        // The parameter must be set before delegating, because the parent builds the URL from
        // urlIn and passes it to the browser.
        super.onAuthorization(urlIn);
    }
}
