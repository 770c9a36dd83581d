/*
 * Keeps one lazily created file logger, built with double-checked locking, that writes tagged
 * entries to WS_order_entry.log; WsUpdatePublisher sends its order, account and connection
 * messages here through logData. Each entry is "[tag] " followed by the object's string form,
 * written under the class lock. onStart releases and clears the instance so the next log call
 * creates a fresh one.
 */
package CVS.extensions;

import CVS.util.AbstractFileLogger;

class WsOrderEntryLogger extends AbstractFileLogger
{
    private static volatile WsOrderEntryLogger instance = null;
    private static WsOrderEntryLogger getInstance() {
        if (instance == null) {
            synchronized(WsOrderEntryLogger.class) {
                if (instance == null) {
                    instance = new WsOrderEntryLogger();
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

    public static synchronized void log(String tag, Object s)
    {
        if (!isEnabled()) {
            return;
        }
        getInstance().endEntry("[" + tag + "] " + s);
    }

    private WsOrderEntryLogger() {
        super("WS OE Logger", "WS_order_entry.log", true);
    }

    @Override
    protected void onStart() {
        clearInstance();
    }
}
