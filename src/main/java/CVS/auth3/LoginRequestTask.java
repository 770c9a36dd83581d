/*
 * Runs one Keycloak authorization as a LargeOperation for a LoginStep: prepare reports the start,
 * doWork authorizes and stores the token on the "primary" provider, and complete reports the
 * finish and schedules the error and result callbacks.
 */
package CVS.auth3;

import CVS.auth2.JwtToken;
import CVS.auth2.KeycloakAuthorizer;
import CVS.auth2.ProviderRegistry;
import CVS.util.LargeOperation;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.util.Objects;

class LoginRequestTask extends LargeOperation {
    final LoginStep owner;
    private KeycloakAuthorizer request;
    private long delay;

    public LoginRequestTask(LoginStep owner, KeycloakAuthorizer request, long delay) {
        this.owner = Objects.requireNonNull(owner);
        this.request = request;
        this.delay = delay;
    }

    @Override
    public void prepare() {
        this.owner.dispatchStart();
    }

    @Override
    public void doWork() {
        // The returned token is stored as is; error and tokens are read from the request
        // afterwards in complete.
        JwtToken result = this.request.authorize();
        ProviderRegistry.getInstance().getProvider("primary").setToken(result);
    }

    @Override
    public void complete() {
        this.owner.dispatchFinish();
        TimerGroup scheduler = TimerRegistry.getInstance().getDefaultGroup();
        if (this.request.getError() != null) {
            // Both callbacks wait the same delay and go through DeferredTask; a request holding
            // both an error and tokens delivers both.
            scheduler.scheduleAfter(new DeferredTask(this.owner, new LoginErrorTask(this.owner, this.request.getError())), this.delay);
        }
        if (this.request.getTokens() != null) {
            scheduler.scheduleAfter(new DeferredTask(this.owner, new LoginResultTask(this.owner, this.request.getTokens())), this.delay);
        }
    }
}
