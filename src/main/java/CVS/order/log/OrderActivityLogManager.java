/*
 * Owns the order activity log: the live and history entry lists, registered entry listeners, an
 * auto-printer, and the write queue with its writer thread. The constructor registers a listener
 * on the session that turns order events into queued tasks. The writer thread runs those tasks,
 * and they call logItem to file entries and notify listeners. release removes the session listener
 * and stops the writer, which drains any remaining tasks before the activity log singleton is
 * released.
 */
package CVS.order.log;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Queue2;
import CVS.orderentry.DuplicateOrderFilter;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ErrorReporter;

public class OrderActivityLogManager extends LifecycleObject
{
	private ObjectList liveLog;
    private ObjectList historyLog;
    /**
     * The session, printer and writeQueue fields are package-visible so the listener and the tasks
     * can reach them directly.
     */
    OrderEntryAPI session;
    private AutoPrinter logBuffer;
	private ObjectList listeners;
    DuplicateOrderFilter printer;
    Queue2 writeQueue;
    private boolean logDisabled;
	private LogWriteThread writeThread;
    private OrderActivityLogListener positionListener;
    
	public OrderActivityLogManager(final OrderEntryAPI session) {
		OrderActivityLog.getInstance();
		this.liveLog = new ObjectList();
		this.historyLog = new ObjectList();
        this.logBuffer = new AutoPrinter();
        this.listeners = new ObjectList();
		this.session = session;
        this.positionListener = new OrderActivityLogListener(this);
        // Storing, persisting and auto-printing are switched off in console or servlet mode;
        // listeners still hear every entry.
        this.logDisabled = ProductConfig.isConsoleOrServlet();
		session.addListener(this.positionListener);
        this.writeThread = new LogWriteThread(this);
        this.writeQueue = new Queue2();
        // The queue is assigned before start, since the thread's loop pops from writeQueue.
        this.writeThread.start();
        this.printer = new DuplicateOrderFilter(session);
    }
    
	@Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.logBuffer.release();
        this.liveLog.release();
		this.historyLog.release();
        // The session listener is removed first so no new tasks are queued while the writer
        // drains.
        this.session.removeListener(this.positionListener);
        this.session = null;
        // Remaining queued tasks are run on this thread here, before the activity log singleton is
        // released.
        this.writeThread.markFinished();
		OrderActivityLog.release();
        super.release();
    }
    
	public ObjectListView getLiveLog() {
        return this.liveLog.getView();
    }
    
	public ObjectListView getHistoryLog() {
        return this.historyLog.getView();
    }
    
    public void removeHistoryItem(final LogEntry r) {
		this.historyLog.removeIdentity(r);
    }
    
    public void removeLiveItem(final LogEntry r) {
        this.liveLog.removeIdentity(r);
    }
    
	public void addListener(final LogEntryListener t) {
		this.listeners.add(t);
    }
    
	public void removeListener(final LogEntryListener t) {
		this.listeners.removeIdentity(t);
    }
    
	final void logItem(final LogEntry r) {
		if (!this.logDisabled) {
			// An entry whose isEmpty is true goes to the live list; any other entry goes to
			// history.
			if (r.isEmpty()) {
				this.liveLog.add(r);
			}
			else {
				this.historyLog.add(r);
			}
			// Persisting and auto-printing each have their own try block, so a failure in one does
			// not skip the other or the listener loop.
			try {
				OrderActivityLog.getInstance().logMessage(r.getSeverity());
			}
			catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(), "Modules/OrderEntry/OrderActivityLog/CVSOrderActivityLog - saveLogItem: " + r);
			}
			try {
				this.logBuffer.autoPrint(r);
			}
			catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(), "Modules/OrderEntry/OrderActivityLog/CVSOrderActivityLog - autoPrint: " + r);
			}
		}
		// listeners are notified even when storing is disabled
		for (final LogEntryListener t : (Iterable<LogEntryListener>) this.listeners) {
            try {
                t.onEntry(r);
            }
            catch (Exception ex2) {
                ErrorReporter.report(ex2, this.getClass(), "Modules/OrderEntry/OrderActivityLog/CVSOrderActivityLog - newLogItem: " + r);
            }
        }
    }
    
    /**
     * Public entry point with the same rules as logItem, including the disabled-storage path.
     */
    public void recordItem(final LogEntry r) {
        this.logItem(r);
    }
}
