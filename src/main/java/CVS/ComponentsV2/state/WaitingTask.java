package CVS.ComponentsV2.state;

import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.ThreadSupport;

import java.awt.Component;
import java.awt.GraphicsConfiguration;

/**
 * Runs a time consuming operation while a waiting window is displayed.
 * <p/>
 * The operation must be defined in the {@link #doWork()} method that must be
 * overridden by child classes.
 * <p/>
 * When the task is executed, a waiting window will be shown, and the
 * task will be auto-released afterwards.
 * <p/>
 * If working outside of a graphical mode, the window will not be displayed.
 */
public class WaitingTask extends RunnableTask {

    /**
     * Package-private so TaskWindowCreator can read the descriptor and store the window it builds.
     */
    WaitingWindowDescriptor descriptor;
    WaitingWindow window = null;
    private boolean released = false;

    /**
     * @param owner The task's owner. The waiting window is displayed upon the
     *              owner.
     */
    public WaitingTask(Component owner) {
        this(owner, Messages.getMessage("General", "wait_message") + "...");
    }

    /**
     * @param owner   The task's owner. The waiting window is displayed upon the
     *                owner.
     * @param message The information message to be displayed by the waiting
     *                window.
     */
    public WaitingTask(Component owner, String message) {
        // No graphics configuration is given here, so a null owner leads to the application's
        // screen.
        descriptor = WaitingWindowDescriptorFactory.create(message, owner, null);
    }

    /**
     * Releases all resources used by an instance of this task. Once released,
     * this task reference must no longer be used.
     * <p/>
     * This method is called automatically when the task is executed.
     */
    public void release() {
        // Repeated calls do nothing, so release is harmless even when the caller also calls it
        // after execute.
        if (released)
            return;
        released = true;
        if (descriptor != null)
            descriptor.release();
        disposeWindow();
    }

    private void disposeWindow() {
        if (window != null) {
            window.release();
            window = null;
        }
    }

    /**
     * Tells if this task or resource was released and is no longer used.
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * Sets the information message to be displayed by the waiting window.
     *
     * @param message The new message for the waiting window.
     */
    public void setMessage(String message) {
        try {
            // After release the window is closed, so a new message only reaches the descriptor.
            if (descriptor == null)
                return;
            descriptor.setMessage(message);
            rebuildWindow();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingTask - set message");
        }
    }

    private void rebuildWindow() {
        try {
            // apply the message at runtime
            if (window != null)
                window.refresh();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingTask - rebuild window");
        }
    }

    @Override
    public final void execute() {
        // Without a display the work runs directly with no window. Otherwise the window is built
        // through invokeAndWait, which waits for construction, then it is shown and doWork runs on
        // the calling thread. Failures in doWork are reported and the window is still closed.
        try {
            if (ProductConfig.isConsoleOrServlet()) {
                try {
                    doWork();
                } catch (Throwable problem) {
                    ErrorReporter.report(problem, getClass(), "from execute in the waiting task");
                }
            } else {
                ThreadSupport.invokeAndWait(new TaskWindowCreator(this));
                if (window != null && descriptor != null) {
                    GraphicsConfiguration graphicsConfig = descriptor.getGraphicsConfig();
                    // The configuration takes precedence over the owner; it is filled in when no
                    // owner was given.
                    if (graphicsConfig != null)
                        window.showOnScreen(graphicsConfig);
                    else
                        window.showAtComponent(descriptor.getOwner(), false);
                }
                try {
                    doWork();
                } catch (Throwable problem) {
                    ErrorReporter.report(problem, getClass(), "from execute in the waiting task");
                }
            }
            // After this the task is released, and the descriptor's message, owner and screen are
            // cleared.
            disposeWindow();
            release();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "from the waiting task");
        }
    }

    /**
     * The implementation of this method is the operation to be done while
     * the waiting window is displayed.
     * <p/>
     * It does nothing by default and should be overridden in child classes.
     */
    protected void doWork() {
    }
}
