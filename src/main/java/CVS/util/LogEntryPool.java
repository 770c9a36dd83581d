package CVS.util;

import CVS.collections.Queue2;
import CVS.xml.XmlNode;

import java.util.Objects;

/*
 * A simple pool for retaining and reusing Log Entries.
 */

class LogEntryPool {

    /**
     * Free entries waiting for reuse; returnEntry keeps at most 10 and releases the rest.
     */
    private Queue2 entryPool;
    private boolean closed;
    final LogManager logManager;

    public LogEntryPool(LogManager owner) {
        super();
        Objects.requireNonNull (owner);

        this.logManager = owner;
        this.entryPool = new Queue2();
        this.closed = false;
    }

    /**
     * After close, returnEntry releases every entry instead of pooling it.
     */
    public void close() {
        this.closed = true;
        this.entryPool.destroy();
    }
    
    /*
     * @param logName the log that receives the entry
     * @param log the XML content of a single Log Entry
     * @param logLevel the log context of the entry
     * @return A LogEntry
     */
    public LanguageStrings acquireEntry(String logName, XmlNode log, LogContext logLevel) {
        LanguageStrings entry = (LanguageStrings) entryPool.pop();

        if (entry == null) {
            entry = new LanguageStrings(this.logManager);
        }

        // init is called on both paths, so a reused entry gets the new name, content and level.
        entry.init(logName, log, logLevel);

        return entry;
    }

    public LanguageStrings acquireEntryWithText(String logName, String log, LogContext logLevel) {
        LanguageStrings entry = (LanguageStrings) entryPool.pop();

        if (entry == null) {
            entry = new LanguageStrings(this.logManager);
        }

        entry.init(logName, log, logLevel);

        return entry;
    }
    
    /*
     * Releases the LogEntry to be reused
     */
    public void returnEntry(LanguageStrings entry) {
        // After close, or once 10 entries are pooled, a returned entry is released instead of
        // being reset and kept; for example, the 11th is released.
        if (closed || entryPool.size() >= 10) {
            entry.release();
        } else {
            entry.reset();
            entryPool.push(entry);
        }
    }


}
