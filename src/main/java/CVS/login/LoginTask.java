/*
 * Fires the login frame's Login action when this task runs; the frame queues it this way when
 * tokens arrive off the event thread.
 */
package CVS.login;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoginTask extends RunnableTask {
    /**
     * The owner.
     */
    final LoginFrame frame;

    /**
     * Create the task.
     */
    LoginTask (final LoginFrame frame) {
        super();

        Objects.requireNonNull (frame);

        this.frame = frame;
    }

    /**
     * @see RunnableTask#execute()
     */
    @Override
    protected void execute () {
        this.frame.fireAction ("Login");
    }
}
