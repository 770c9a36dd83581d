/*
 * Writes log entries to the file WS.log through one lazily created AbstractFileLogger instance.
 * The static log methods are synchronized on the class and build the instance on first use with
 * double-checked locking on a volatile field; the tagged form prefixes the text, so log("Chart",
 * x) writes "[Chart] " followed by x. onStart releases and clears the shared instance, so the next
 * log call constructs a new one.
 */
package CVS.extensions;

import CVS.util.AbstractFileLogger;

class WsLogger extends AbstractFileLogger
{
    private static volatile WsLogger instance = null;
    private static WsLogger getInstance() {
        if (instance == null) {
            synchronized(WsLogger.class) {
                if (instance == null) {
                    instance = new WsLogger();
                }
            }
        }
        return instance;
    }
    private static synchronized void clearInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    private static Boolean enabled = null;
    private static boolean isEnabled()
    {
        if (enabled == null) {
            enabled = Boolean.TRUE;
        }
        return enabled.booleanValue();
    }

    public static synchronized void log(Object s)
    {
        if (!isEnabled()) {
            return;
        }
        getInstance().endEntry(s);
    }

    public static synchronized void log(String tag, Object s)
    {
        if (!isEnabled()) {
            return;
        }
        getInstance().endEntry("[" + tag + "] " + s);
    }

    public static synchronized void logError(Throwable t, String text)
    {
        if (!isEnabled()) {
            return;
        }
        getInstance().logExceptionWithContext(t, text);
    }

    private WsLogger() {
        super("WS Logger", "WS.log", true);
    }

    @Override
    protected void onStart() {
        clearInstance();
    }
}
