package CVS;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands chart requests made before the desktop is shown over to it: until start() they are kept
 * in order, start() runs them on the event thread, and later requests run there at once.
 */
public class ChartBridge
{
    private static final ChartBridge instance = new ChartBridge();

    private final List<Runnable> pending = new ArrayList<Runnable>();
    private boolean started;

    public static ChartBridge getInstance()
    {
        return instance;
    }

    private ChartBridge()
    {
    }

    /**
     * Runs the request on the event thread once the desktop is shown.
     */
    public void post(Runnable request)
    {
        synchronized (pending)
        {
            if (!started)
            {
                pending.add(request);
                return;
            }
        }
        SwingUtils.invokeLater(request);
    }

    /**
     * Called once the desktop is shown: runs the kept requests in order.
     */
    public void start()
    {
        final List<Runnable> requests;
        synchronized (pending)
        {
            started = true;
            requests = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        SwingUtils.invokeLater(() -> {
            for (Runnable r : requests)
            {
                try
                {
                    r.run();
                }
                catch (Throwable t)
                {
                    ErrorReporter.report(t, ChartBridge.class, "Chart request after desktop start");
                }
            }
        });
    }
}
