package CVS.auth2;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled task to perform a refresh of the token managed by the token manager.
 */
class RefreshTask extends ScheduledTask {

    /**
     * Captured when the task is scheduled; each run refreshes this token, not the manager's
     * current one.
     */
    private JwtToken token;
    final TokenManager owner;

    /**
     * Default constructor
     */
    public RefreshTask(TokenManager owner, JwtToken token) {
        super();
        Objects.requireNonNull(owner);

        this.owner = owner;
        this.token = token;
    }

    @Override
    public void execute() {
        this.refresh();
    }

    /**
     * Request to perform a token refresh on top of the current token.
     */
    public void refresh() {

        // On failure the task stays scheduled and retries at the 10 s repeat interval. On success
        // setToken cancels it and schedules a new one.
        RefreshResult result = this.owner.refreshToken(token);
        if(result.token != null) {
        	this.owner.setToken(result.token);
        }
    }
}
