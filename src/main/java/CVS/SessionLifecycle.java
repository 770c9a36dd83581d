package CVS;

import CVS.util.ErrorReporter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the parts that keep session state when the desktop session has started, after the
 * content panes are created, and when the settings are about to be saved.
 */
public final class SessionLifecycle
{
    /** A part that follows the desktop session. */
    public interface Listener
    {
        void onSessionStarted();

        void onPrepareSave();
    }

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private SessionLifecycle()
    {
    }

    public static void addListener(Listener listener)
    {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Each listener is told in its own try, so one failure does not stop the others.
     */
    public static void start()
    {
        for (Listener l : listeners)
        {
            try
            {
                l.onSessionStarted();
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, SessionLifecycle.class, "Session start");
            }
        }
    }

    /**
     * Lets each listener put its state in the settings before they are saved; the session ends
     * with the save.
     */
    public static void prepareSave()
    {
        for (Listener l : listeners)
        {
            try
            {
                l.onPrepareSave();
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, SessionLifecycle.class, "Session save");
            }
        }
    }
}
