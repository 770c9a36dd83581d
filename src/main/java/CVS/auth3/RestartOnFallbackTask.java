/*
 * Task LoginFlowController queues after an error fallback; it asks the application for the login
 * frame, and the controller is only null-checked.
 */
package CVS.auth3;

import CVS.CVSApplication;
import CVS.util.RunnableTask;

import java.util.Objects;

class RestartOnFallbackTask extends RunnableTask {
    RestartOnFallbackTask(LoginFlowController controller) {
        Objects.requireNonNull(controller);
    }

    @Override
    public void execute() {
        CVSApplication.getInstance().onLoginFrameRequested();
    }
}
