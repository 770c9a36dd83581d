/*
 * Receives finished session loads from OrderActivityLog and fills the archive window's table. On
 * the event thread it replaces selectedSessions with the loaded entries that the two checkboxes
 * allow, refreshes the table and swaps the wait label back out. From any other thread it queues a
 * SessionLoadTask2 that calls it again later.
 */
package CVS.order.log;

import CVS.collections.ObjectList;
import CVS.util.ThreadSupport;

import java.util.Objects;

public class SessionLoadListener implements ActivityLogHandler {

    final ActivityArchiveWindow window;

    public SessionLoadListener(ActivityArchiveWindow outer) {
        super();
        Objects.requireNonNull(outer);
        window = outer;
    }

    @Override
    public void onSessionLoaded(Session2 session) {
        if (ThreadSupport.isOnEventThread()) {
            ObjectList loadedRecords = session.getMessages();
            window.selectedSessions.clear();
            for (LogEntry logRecord : (Iterable<LogEntry>) loadedRecords) {
                // An entry whose isEmpty() is true counts as live trading; otherwise it counts as
                // paper trading.
                boolean isLive = logRecord.isEmpty();
    
                if ((isLive && window.isLiveTradingShown())
                        || (!isLive && window.isPaperTradingShown())) {
                    window.selectedSessions.add(logRecord);
                }
            }
    
            window.refreshActivityLog();
    
            window.activityLogPane.getGlassPane().setVisible(false);
            window.activityLogPane.getContentPane().setVisible(true);
        } else {
            ThreadSupport.invokeLater(new SessionLoadTask2(this, session));
        }
    }
}
