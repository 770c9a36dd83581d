/*
 * Runnable wrapper that calls resizeForOtp on a LoginFrame6, queued by onRedirect when the TOTP
 * setup page appears.
 */
package CVS.login;

import CVS.util.RunnableTask;

import java.util.Objects;

class OtpResizeTask extends RunnableTask
{
    final LoginFrame6 frame;

    OtpResizeTask(LoginFrame6 frame)
    {
        super();

        Objects.requireNonNull(frame);

        this.frame = frame;
    }

    @Override
    protected void execute()
    {
        frame.resizeForOtp();
    }
}
