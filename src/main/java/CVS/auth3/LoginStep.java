/*
 * Pairs an authorization request with an optional listener and starts it as a large operation;
 * LoginRequestTask calls back into the dispatch methods.
 */
package CVS.auth3;

import CVS.auth2.AuthError;
import CVS.auth2.JwtToken;
import CVS.auth2.KeycloakAuthorizer;
import CVS.util.SwingUtils;

public class LoginStep {
    private KeycloakAuthorizer request;
    private LoginListener listener;

    public LoginStep(KeycloakAuthorizer request, LoginListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * The delay applies before the result or error is delivered, not before the request starts.
     */
    public void startAfter(long delay) {
        SwingUtils.runLargeOperation(new LoginRequestTask(this, this.request, delay));
    }

    final void dispatchStart() {
        // A null listener is allowed; each dispatch method then does nothing.
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    final void dispatchFinish() {
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    final void dispatchResult(JwtToken tokens) {
        if (this.listener != null) {
            this.listener.onResult(tokens);
        }
    }

    final void dispatchError(AuthError error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }
}
