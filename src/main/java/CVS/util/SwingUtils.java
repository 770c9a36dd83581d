package CVS.util;

import CVS.quotes.ServerAPI;
import CVS.quotes.StateListener2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Swing threading helpers: event thread checks, hand-off of tasks to the event thread, large
 * operations and named task queues. The event thread work itself is done by ThreadSupport.
 */
public class SwingUtils {

    private SwingUtils() {
    }

    public static boolean isOnEventThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    public static boolean isEventDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    public static boolean isEventThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Runs the task later on the event thread. Null is ignored.
     */
    public static void invokeLater(Runnable runnable) {
        ThreadSupport.invokeLater(runnable);
    }

    /**
     * Starts the large operation later from the event thread: prepare there, the work on its own
     * thread, complete back on the event thread.
     */
    public static void invokeLater(LargeOperation op) {
        ThreadSupport.invokeLater(op::startDefault);
    }

    /**
     * Runs the task at once when called on the event thread, else later on it.
     */
    public static void invokeNowOrLater(Runnable runnable) {
        ThreadSupport.invokeNowOrLater(runnable);
    }

    /**
     * Runs the task on the event thread and returns once it has run.
     */
    public static void invokeAndWait(Runnable runnable) {
        ThreadSupport.invokeAndWait(runnable);
    }

    /**
     * Runs the task on the event thread before returning, at once when already there.
     */
    public static void runInEventThread(Runnable runnable) {
        ThreadSupport.invokeAndWait(runnable);
    }

    /**
     * Schedules the task to run later on the event thread.
     */
    public static void schedule(Runnable runnable) {
        ThreadSupport.invokeLater(runnable);
    }

    /**
     * Runs the task on the event thread once the application has an active window.
     */
    public static void invokeLaterWhenReady(Runnable runnable) {
        ThreadSupport.invokeLaterWhenReady(runnable);
    }

    /**
     * Adds the task to the named background queue; it runs later on that queue's worker thread,
     * after the tasks queued before it.
     */
    public static void queue(Runnable runnable, String queueName) {
        ContextRegistry.getOrCreateInstance().getContext(queueName).execute(runnable);
    }

    /**
     * Prepares on the event thread, works on a new thread, completes on the event thread.
     */
    public static void runLargeOperation(LargeOperation op) {
        ThreadSupport.runLargeOperation(op);
    }

    /**
     * A plain task handed over as a large operation is event thread work: it runs later there.
     */
    public static void runLargeOperation(Runnable task) {
        ThreadSupport.invokeLater(task);
    }

    /**
     * As runLargeOperation, the work going to the default background queue.
     */
    public static void runLargeOperationAsync(LargeOperation op) {
        ThreadSupport.runLargeOperationAsync(op);
    }

    /**
     * As runLargeOperation, the work going to the background queue of that name.
     */
    public static void runLargeOperationNamed(LargeOperation op, String name) {
        ThreadSupport.runLargeOperationNamed(op, name);
    }

    /**
     * The component itself or its nearest ancestor of the given type, else null.
     */
    public static Component findAncestorOfType(Component c, Class type) {
        return ThreadSupport.findAncestorOfType(c, type);
    }

    /**
     * The window, internal frame or applet that holds the component, else null.
     */
    public static Container findWindowAncestor(JComponent c) {
        return ThreadSupport.findWindowAncestor(c);
    }

    /**
     * The window that holds the component while it is on screen, else null.
     */
    public static Component getVisibleAncestor(Component c) {
        if (c == null) {
            return null;
        }
        Window window = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
        if (window != null && window.isShowing()) {
            return window;
        }
        return null;
    }

    public static UrlBuilder createUserAwareUrl(String base) {
        return ThreadSupport.createUserAwareUrl(base);
    }

    /**
     * Maps the font size range 9..36 linearly onto startPos..endPos.
     */
    public static double linearScale(double startPos, double endPos, double sliderPos) {
        return SwingUtils2.linearScale(startPos, endPos, sliderPos);
    }

    /**
     * Registers a listener for the server connection's state changes.
     */
    public static void addListener(StateListener2 listener) {
        ServerAPI.getInstance().addStateListener(listener);
    }
}
