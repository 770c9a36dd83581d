package CVS.ComponentsV2.state;

import CVS.ProductConfig;
import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Component;
import java.awt.GraphicsConfiguration;

/**
 * Runs a time consuming operation in a separate thread while a waiting
 * window is displayed.
 * <p/>
 * The operation must be defined in the {@link #doWork()} method that must be
 * overridden by child classes.
 * <p/>
 * When the thread runs, a waiting window will be shown, and the
 * thread will be auto-released afterwards.
 * <p/>
 * If working outside of a graphical mode, the window will not be displayed.
 */
public class WaitingThread extends Thread {

    /**
     * Package-private so ThreadWindowCreator can read the descriptor and store the window it
     * builds.
     */
    WaitingWindowDescriptor descriptor;
    WaitingWindow window = null;
    private boolean released = false;

    /**
     * Creates a new waiting thread that will display a default waiting window
     * with the default waiting message.
     */
    public WaitingThread() {
        this(Messages.getMessage("General", "wait_message") + "...");
    }

    /**
     * Creates a new waiting thread that will display a default waiting window
     * with the specified message.
     *
     * @param message The information message to be displayed by the waiting
     *                window.
     */
    public WaitingThread(String message) {
        // With neither an owner nor a configuration, the window goes on the application's screen.
        this(null, null, message);
    }

    /**
     * Creates a new waiting thread that will display a waiting window
     * with the default waiting message upon the
     * specified component.
     *
     * @param owner The thread's owner. The waiting window is displayed upon the
     *              owner.
     */
    public WaitingThread(Component owner) {
        this(owner, null, Messages.getMessage("General", "wait_message") + "...");
    }

    /**
     * Creates a new waiting thread that will display a waiting window
     * with the specified message upon the
     * specified component.
     *
     * @param owner   The thread's owner. The message is displayed upon the
     *                owner.
     * @param message The information message to be displayed by the waiting
     *                window.
     */
    public WaitingThread(Component owner, String message) {
        this(owner, null, message);
    }

    /**
     * Creates a new waiting thread that will display a default waiting window
     * with the specified message on the screen described by graphicsConfig.
     *
     * @param graphicsConfig The graphics configuration that describes the
     *                       screen's properties.
     * @param message        The message to be displayed by the window.
     */
    public WaitingThread(GraphicsConfiguration graphicsConfig, String message) {
        this(null, graphicsConfig, message);
    }

    /**
     * All public constructors end here; the descriptor has no logo, and the owner is attached when
     * it is not null.
     */
    private WaitingThread(Component owner, GraphicsConfiguration graphicsConfig, String message) {
        // The message also names the thread; Thread rejects a null name with NullPointerException,
        // so the message must not be null.
        super(message);
        descriptor = WaitingWindowDescriptorFactory.create(message, owner, graphicsConfig);
    }

    /**
     * Releases all resources used by an instance of this thread. Once released,
     * this thread reference must no longer be used.
     * <p/>
     * This method is called automatically when the thread is executed.
     */
    public void release() {
        // Repeated calls do nothing; a released thread refuses to start.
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
     * Tells if this thread or resource was released and is no longer used.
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
            if (descriptor == null)
                return;
            // After release the window is closed, so new text only lands in the descriptor.
            descriptor.setMessage(message);
            rebuildWindow();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingThread - set message");
        }
    }

    /**
     * Returns null after release, because the descriptor clears its message.
     */
    public String getMessage() {
        if (descriptor != null)
            return descriptor.getMessage();
        else
            return null;
    }

    /**
     * Forces the waiting window to display the logo when shown.
     */
    public void enableLogo() {
        try {
            if (descriptor == null)
                return;
            // Reloads the login image into the descriptor; the rebuilt window uses it only if the
            // image has a positive size.
            descriptor.enableLogo();
            rebuildWindow();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingThread - enable logo");
        }
    }

    private void rebuildWindow() {
        try {
            // apply the message at runtime
            if (window != null)
                window.refresh();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingThread - rebuild window");
        }
    }

    /**
     * Starts this thread if not already released.
     */
    @Override
    public void start() {
        // Starting after release does nothing, instead of running with a cleared descriptor.
        if (isReleased())
            return;
        super.start();
    }

    /**
     * This method should not be called.
     * <p/>
     * Use <code>start()</code> instead.
     */
    @Override
    public void run() {
        // Runs on the new thread, so doWork runs off the caller's thread and the window is built
        // through invokeAndWait from here.
        execute();
    }

    /**
     * Starts the execution of the time consuming operation defined
     * in the {@link #doWork()} method. After it is done, the
     * waiting window is automatically closed.
     * <p/>
     * This method should not be called. It is public because this class
     * extends <code>Thread</code>.
     * <p/>
     * Use <code>start()</code> instead.
     */
    public void execute() {
        // Without a display doWork runs with no window. Otherwise the window is created and waited
        // for, shown on the configured screen or near the owner, and then doWork runs. Its
        // failures are reported, the window still closes and the thread is released.
        try {
            if (ProductConfig.isConsoleOrServlet()) {
                try {
                    doWork();
                } catch (Throwable problem) {
                    ErrorReporter.report(problem, getClass(), "from execute in the waiting thread");
                }
            } else {
                ThreadSupport.invokeAndWait(new ThreadWindowCreator(this));
                if (window != null && descriptor != null) {
                    GraphicsConfiguration graphicsConfig = descriptor.getGraphicsConfig();
                    if (graphicsConfig != null)
                        window.showOnScreen(graphicsConfig);
                    else
                        window.showAtComponent(descriptor.getOwner(), false);
                }
                try {
                    doWork();
                } catch (Throwable problem) {
                    ErrorReporter.report(problem, getClass(), "from execute in the waiting thread");
                }
            }
            disposeWindow();
            release();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "from the waiting thread");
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

    /**
     * Null before the window is built and after it is closed.
     */
    public PopupContent getWindow() {
        return window;
    }

}
