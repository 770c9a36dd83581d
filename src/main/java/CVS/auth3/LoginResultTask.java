package CVS.auth3;

import CVS.auth2.JwtToken;
import CVS.util.RunnableTask;

import java.util.Objects;

/** Hands the tokens of a finished login request to the step's listener. */
class LoginResultTask extends RunnableTask {
    private final LoginStep owner;
    private final JwtToken tokens;

    LoginResultTask(LoginStep owner, JwtToken tokens) {
        this.owner = Objects.requireNonNull(owner);
        this.tokens = tokens;
    }

    @Override
    protected void execute() {
        this.owner.dispatchResult(this.tokens);
    }
}
