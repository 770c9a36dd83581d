package CVS.quotes.logs.io;

import CVS.LifecycleObject;
import CVS.A.logs.LogsServer;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Buffers the application's log events and sends them to the logs server in one "logs" message
 * per flush. Events stay buffered while the server is not connected.
 */
public class LogWriter extends LifecycleObject {
    private LogsServer context;
    private ObjectList pending = new ObjectList();
    private final Object flushLock = new Object();

    public LogWriter(LogsServer context) {
        this.context = context;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        synchronized (pending) {
            pending.release();
        }
        context = null;
        super.release();
    }

    /**
     * Queues one event: the time it was logged, its type, category and code, the text and the tag.
     */
    public void write(long time, byte type, byte category, byte code, String text, String tag) {
        XmlNode event = new XmlNode("log");
        event.setAttribute("time", String.valueOf(time));
        event.setAttribute("type", String.valueOf(type));
        event.setAttribute("category", String.valueOf(category));
        event.setAttribute("code", String.valueOf(code));
        if (tag != null) {
            event.setAttribute("tag", tag);
        }
        if (text != null) {
            event.setCdata(text);
        }
        synchronized (pending) {
            if (isReleased2()) {
                return;
            }
            pending.add(event);
        }
    }

    /**
     * Sends the queued events. They are dropped from the queue only once the server has taken them.
     */
    public void flush() {
        synchronized (flushLock) {
            LogsServer server = context;
            if (server == null || !server.isConnected()) {
                return;
            }
            XmlNode logs = new XmlNode("logs");
            int count;
            synchronized (pending) {
                count = pending.size();
                for (int i = 0; i < count; i++) {
                    logs.addChild((XmlNode) pending.get(i));
                }
            }
            if (count == 0) {
                return;
            }
            try {
                if (server.sendLogs(logs)) {
                    synchronized (pending) {
                        pending.removeRange(0, count);
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Logs - flush the events");
            }
        }
    }
}
