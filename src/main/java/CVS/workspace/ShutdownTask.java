package CVS.workspace;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Hands a log-off or exit request ("Desktop_Logout", "Desktop_Exit") to the application on a
 * thread of its own, once the main window has finished its part of the shutdown.
 */
class ShutdownTask extends WorkerThread {

    final WorkspacesFrame frame;
    final String event;

    ShutdownTask(WorkspacesFrame frame, String event) {
        super("Workspaces shutdown");
        this.frame = Objects.requireNonNull(frame);
        this.event = event;
    }

    @Override
    protected void doWork() {
        frame.fireStatusAction(event);
    }
}
