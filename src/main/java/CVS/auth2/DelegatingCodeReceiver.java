/*
 * Wraps another VerificationCodeReceiver and forwards getRedirectUri, waitForCode and stop to it
 * unchanged. The authorizer keeps this wrapper as the receiver that its onExecute stops.
 */
package CVS.auth2;

import com.google.api.client.extensions.java6.auth.oauth2.VerificationCodeReceiver;

import java.io.IOException;
import java.util.Objects;

class DelegatingCodeReceiver implements VerificationCodeReceiver {

    private VerificationCodeReceiver delegate;

    public DelegatingCodeReceiver(final KeycloakAuthorizer host, final VerificationCodeReceiver delegate) {
        // The host is only null-checked; the delegate is not checked at all.
        Objects.requireNonNull(host);
        this.delegate = delegate;
    }

    @Override
    public String getRedirectUri() throws IOException {
        return delegate.getRedirectUri();
    }

    @Override
    public void stop() throws IOException {
        delegate.stop();
    }

    @Override
    public String waitForCode() throws IOException {
        return delegate.waitForCode();
    }
}
