package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.connection.ConnectionEvent;
import CVS.connection.ConnectionEventHub;
import CVS.connection.ConnectionEventListener;
import CVS.connection.ConnectionState;
import CVS.connection.StatusInfo;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.text.DateFormat;
import java.util.Locale;

import javax.swing.AbstractListModel;

/**
 * List model for the connection log. It registers with the connection event hub when created, and
 * dispose must be called to unregister it.
 */
class LogEventListModel extends AbstractListModel implements
        ConnectionEventListener {
    // Owning log panel.
    final ConnectionStatusItem connection;
    // Actual pool.
    ObjectList log;
    // Time formatter.
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM,
            Locale.getDefault());
    // Last posted action.
    private LogEventAction listener;

    /**
     * Creates the model.
     * 
     * @param connection
     *            the owning log panel.
     */
    public LogEventListModel(ConnectionStatusItem connection) {
        // Required stuff.
        super();
        this.connection = connection;
        // Create the events pool.
        log = new ObjectList(5);
        // Add ourselves as listeners at service hub level.
        ConnectionEventHub hub = ConnectionEventHub.getInstance();
        // Registration comes before the history is copied, so an event raised during construction
        // is not missed between the two steps.
        hub.addListener(this);
        // Initialize with recent events.
        ObjectListView events = hub.getEventHistory();
        for (int i = 0; i < events.size(); i++) {
            LogEvent e = toDisplayEvent((ConnectionEvent)events.get(i));
            log.add(e);
        }
    }

    /**
     * Releases the resources.
     */
    public void dispose() {
        // We're not listeners anymore.
        ConnectionEventHub.getInstance().removeListener(this);
        // The pool is released only after unregistering, so no hub event can add to a released
        // pool.
        log.release();
    }

    /**
     * Provides content at a given index.
     */
    @Override
    public Object getElementAt(int index) {
        return log.get(index);
    }

    /**
     * Provides current log size.
     */
    @Override
    public int getSize() {
        return log.size();
    }

    /**
     * Fetches the last event.
     */
    public LogEvent getLastEvent() {
        if (log != null) {
            return (LogEvent) log.last();
        }
        return null;
    }

    /**
     * Adds a new connection event.
     */
    public void addEvent(LogEvent e) {
        // Events with unmapped states reach this method as null. They are dropped without a list
        // notification.
        if (e == null)
            return;
        log.add(e);
        // Each added event posts its own action. The field keeps only the most recent one.
        listener = new LogEventAction(this, e);
        SwingUtils.runLargeOperation(listener);
    }

    /**
     * Handles a connection event.
     */
    @Override
    public void onConnectionEvent(ConnectionEvent e) {
        addEvent(toDisplayEvent(e));
    }

    /**
     * Formats the time.
     * 
     * @param time
     *            to be formatted.
     * @return formatted time.
     */
    public String formatTime(long time) {
        return new DateTime(time).toString();
    }

    /**
     * Converts a connection event into a displayable one.
     * 
     * @param e
     *            connection event.
     * @return display event.
     */
    private LogEvent toDisplayEvent(ConnectionEvent e) {
        // Any failure while converting is reported and yields null, so an exception never
        // propagates out of the hub callback.
        try {
            // Collect parameters.
            LogEventType type = null;
            ConnectionState state = e.getState();
            // Determine event type.
            if (state == ConnectionState.OPENED) {
                type = LogEventType.OPENED;
            } else if (state == ConnectionState.CLOSED) {
                type = LogEventType.CLOSED;
            } else if (state == ConnectionState.DISCONNECTED) {
                type = LogEventType.DISCONNECTED;
            } else if (state == ConnectionState.RECONNECTED) {
                type = LogEventType.RECONNECTED;
            } else if (state == ConnectionState.UNABLE_TO_CONNECT) {
                type = LogEventType.UNABLE_TO_CONNECT;
            } else {
                // States other than the five mapped ones produce no log entry.
                return null;
            }
            // Collect description.
            String desc = "";
            StatusInfo si = e.getInfo();
            if (si != null) {
                // Text "Timeout" with code 12 gives "Timeout:12". Without status info the
                // description stays empty.
                desc = si.getText() + ":" + si.getCode();
            }
            // Collect time.
            String time = formatTime(e.getTimestamp());
            // Create event.
            LogEvent event = new LogEvent(connection, type, desc, time);
            return event;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "convert log event into a displayable one");
        }
        return null;
    }

    /**
     * Makes the change notification reachable within the package.
     */
    @Override
    protected void fireContentsChanged(Object source, int index0, int index1) {
        // The override exists so LogEventAction, in this package, can call the notification that
        // AbstractListModel keeps protected in another package.
        super.fireContentsChanged(source, index0, index1);
    }
}
