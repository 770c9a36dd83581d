package CVS.web_support.Tools;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the Swing event thread.
 */
public class CVSUtilities {

    private CVSUtilities() {
    }

    /** Queues the task on the event thread. */
    public static void invokeLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /** Runs the task at once when called on the event thread, else queues it there. */
    public static void invokeNowOrLater(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
