package CVS.workspace;

import CVS.CVSApplication;
import CVS.util.SwingUtils;

/**
 * Opens Futuresline once per session when the product launches it at startup. initialize() and
 * shutdown() bracket the session; start() runs after the desktop is shown.
 */
final class TradeTasks
{
    private static boolean sessionOpen;
    private static boolean launched;

    private TradeTasks()
    {
    }

    static synchronized void initialize()
    {
        sessionOpen = true;
        launched = false;
    }

    /**
     * Opens Futuresline on the event thread, at most once per session.
     */
    static synchronized void start()
    {
        if (!sessionOpen || launched)
        {
            return;
        }
        launched = true;
        SwingUtils.invokeLater(() -> {
            WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
            if (frame != null)
            {
                frame.executeAction("Futuresline");
            }
        });
    }

    static synchronized void shutdown()
    {
        sessionOpen = false;
    }
}
