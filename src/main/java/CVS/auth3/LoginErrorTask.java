package CVS.auth3;

import CVS.auth2.AuthError;
import CVS.util.RunnableTask;

import java.util.Objects;

/** Hands the error of a failed login request to the step's listener. */
class LoginErrorTask extends RunnableTask {
    private final LoginStep owner;
    private final AuthError error;

    LoginErrorTask(LoginStep owner, AuthError error) {
        this.owner = Objects.requireNonNull(owner);
        this.error = error;
    }

    @Override
    protected void execute() {
        this.owner.dispatchError(this.error);
    }
}
