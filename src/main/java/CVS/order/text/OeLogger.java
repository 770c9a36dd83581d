package CVS.order.text;

import CVS.orderentry2.DebugLog;
import CVS.r.order.AccountSettings;
import CVS.util.LogFile;
import CVS.util.StringBuilderPool;

import java.text.SimpleDateFormat;

/**
 * Log file for the order entry.
 */
public class OeLogger extends LogFile {
    
	/**
	 * Shared order-entry GUI log, created when the class loads.
	 */
	public static final OeLogger logger = new OeLogger("OE_GUI");
	
    /**
     * @param prefix name prefix of the file
     */
    public OeLogger(String prefix) {
        super(prefix);
        // Timestamps carry milliseconds, for example "2000-01-31 13:05:09.042".
        setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    public OeLogger(AccountSettings settings) {
        this(buildLogName(settings));
    }

    /**
     * Missing parts are skipped along with their underscore. A provider "P", no firm and user "u"
     * give "OE_P_u", and nothing at all gives "OE".
     */
    private static String buildLogName(AccountSettings settings) {
        String providerName = settings.getString(AccountSettings.providerKey);
        String firmId = settings.getString(AccountSettings.firmKey);
        String userName = settings.getString(AccountSettings.usernameKey);
        StringBuilder logName = StringBuilderPool.borrow();

        logName.append("OE");

        if (providerName != null) {
            logName.append('_').append(providerName);
        }
        if (firmId != null) {
            logName.append('_').append(firmId);
        }
        if (userName != null) {
            logName.append('_').append(userName);
        }
        String name = logName.toString();
        // toString is taken before the builder is recycled. The builder must not be used after
        // recycle.
        StringBuilderPool.recycle(logName);
        return name;
    }

    /**
     * Writes the line to the log file and to <code>DebugLog</code>.
     * @param value the log line text.
     */
    @Override
    public void log(String value) {
        // The newline goes only into the file copy. DebugLog receives the text unchanged.
        super.log("\n" + value);
        DebugLog.logDebug(value);
    }

    /**
     * Writes the line to the log file and to <code>DebugLog</code>.
     * @param value the log line text.
     * @param appendTime should the string be preceded by time or not
     */
    public void logLine(String value, boolean appendTime) {
        super.log("\n" + value);
        DebugLog.logDebug(value, appendTime);
    }

    /**
     * Writes the line to the log file and to <code>DebugLog</code>.
     * @param value the log line text.
     * @param level - logging level
     */
    public void logAtLevel(String value, byte level) {
        // Without an explicit flag, the time is appended.
        logAtLevel(value,level,true);
    }

    /**
     * Writes the line to the log file and to <code>DebugLog</code>.
     * @param value the log line text.
     * @param level - logging level
     * @param appendTime - append time
     */
    public void logAtLevel(String value, byte level,boolean appendTime) {
        super.log("\n" + value);
        DebugLog.logDebug(value,level,appendTime);
    }

}
