package CVS.orderentry2;

import CVS.quotes.ServiceLocator;
import CVS.util.LogCategory;
import CVS.util.LogContext;
import CVS.util.LogManager;
import CVS.util.LogManager2;

/**
 * DebugLog is for system development debugging.
 * It writes to the "order_entry" log and optionally sends an alert.
 */
public class DebugLog
{
    /** Logger, acquired lazily on first use */
    private static LogManager logger = null;
    
    /** Grabs logger */
    private static LogManager getLogger()
    {
        // The logger is fetched on first use and kept. A null result means it is requested again
        // on the next call.
        if (logger == null)
        {
            logger =  LogManager2.getInstance().getLog(LogCategory.OE);
        }
        return logger;
    }
    
    /** Writes log entry with user-defined level */
    public static void logDebug(String full_message, byte level, boolean sendSms)
    {    
        // The alert is sent before the log checks, so it still goes out when the log is missing or
        // closed.
        if (sendSms)
            ServiceLocator.getInstance().getAlertSender().logEvent(level, (byte) 1, "Debug message", full_message);
    
        LogManager log = getLogger();
        if (log == null)
            return;
        // Entries are dropped without notice when the "order_entry" log is not open.
        if (!log.isLogOpen("order_entry"))
            return;
        
        log.logWithLevel("order_entry", full_message, LogContext.ON);
    }

    public static void logDebug(String full_message)
    {
        // The one-argument form always sends an alert as well.
        logDebug(full_message, true);
    }

    /** Writes log entry */
    public static void logDebug(String full_message, boolean sendSms)
    {
        if (sendSms)
            ServiceLocator.getInstance().getAlertSender().logEvent((byte) 0, (byte) 1, "Debug message", full_message);
    
        LogManager log = getLogger();
        if (log == null)
            return;
        if (!log.isLogOpen("order_entry"))
            return;
        
        log.logWithLevel("order_entry", full_message, LogContext.ON);
    }
}
