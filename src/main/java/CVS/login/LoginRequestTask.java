/*
 * Runnable wrapper that fires the "Login" action on a LoginFrame6, queued by onTokens when called
 * off the event thread.
 */
package CVS.login;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoginRequestTask extends RunnableTask
{
    final LoginFrame6 frame;

    LoginRequestTask(LoginFrame6 frame)
    {
        super();

        Objects.requireNonNull(frame);

        this.frame = frame;
    }

    @Override
    protected void execute()
    {
        frame.fireAction("Login");
    }
}
