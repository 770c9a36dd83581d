package CVS.order.log;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Collects entries from any thread and applies them to the panel in batches each time the task
 * runs.
 */
class TradeItemUpdater extends ScheduledTask {
    ObjectList liveQueue;
    ObjectList paperQueue;
    private ObjectList liveBatch;
    private ObjectList paperBatch;
    private boolean liveDirty = false;
    private boolean paperDirty = false;
    final OrderActivityPanel owner;

    public TradeItemUpdater(OrderActivityPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;

        liveQueue = new ObjectList(100);
        paperQueue = new ObjectList(100);
    }

    /**
     * enqueue queues up a LogEntry for the next display update, in the live or the paper queue
     *
     * @param r the LogEntry to queue
     */
    public void enqueue(LogEntry r) {
        if (r == null) return;
        // A null entry is dropped. isEmpty() routes to live, matching the split AutoPrinter uses.
        if (r.isEmpty()) {
            synchronized(liveQueue) {
                // The dirty flag is set under the queue lock, so execute reads it together with
                // the entries it copies.
                liveQueue.add(r);
                liveDirty = true;
            }
        } else {
            synchronized(paperQueue) {
                paperQueue.add(r);
                paperDirty = true;
            }
        }
    }

    /**
     * moves the queued entries into the live and paper lists of the panel and updates the tables of the selected tab
     */
    @Override
    public void execute() {
        try {
            /*move the contents of liveQueue into liveBatch*/
            boolean liveNeedRepaint;
            synchronized (liveQueue) {
                // The queue is copied and cleared under the lock so the UI work below runs without
                // it. Entries enqueued after the copy wait for the next run.
                liveBatch = liveQueue.copyRange(0, liveQueue.size());
                liveQueue.clear();
                liveNeedRepaint = liveDirty;
                liveDirty = false;
            }

            // Nothing is done unless something was queued since the last run.
            if (liveNeedRepaint) /*re-render the ui */{
                synchronized (owner.liveLock) {
                    // The full message list always grows. The table model and filtered view
                    // refresh only while tab 0, the live tab, is selected.
                    owner.liveMessages.addAll(liveBatch.getView());
                    if (owner.tabPane.getSelectedIndex() == 0) {
                        owner.messageTableModel.addFilters(liveBatch.getView());
                        owner.liveView = owner.messageTableModel.filter(liveBatch);
                    }
                    if (owner.liveView != null && owner.liveView.size() > 0) {
                        owner.liveTable.addRecords(
                                owner.liveView.getView(),
                                owner.sortColumn, owner.sortDirection
                        );
                        owner.messageTableModel.addFilters(owner.liveMessages.getView());
                    }
                }
            }
        } catch (Throwable x) {
            // Errors are caught per section, so a failure in the live update still lets the paper
            // update run.
            ErrorReporter.report(x, getClass(), "OAL - update the displayed live trading items");
        }
        try {
            boolean paperNeedRepaint;
            synchronized (paperQueue) {
                paperBatch = paperQueue.copyRange(0, paperQueue.size());
                paperQueue.clear();
                paperNeedRepaint = paperDirty;
                paperDirty = false;
            }
            if (paperNeedRepaint) /*re-render the ui with the contents of the batch*/ {
                synchronized (owner.paperLock) {
                    owner.paperMessages.addAll(paperBatch.getView());
                    // Tab 1 is the paper tab; only it refreshes the paper table model and view.
                    if (owner.tabPane.getSelectedIndex() == 1) {
                        owner.messageTableModel.addFilters(paperBatch.getView());
                        owner.paperView = owner.messageTableModel.filter(paperBatch);
                    }
                    if (owner.paperView != null && owner.paperView.size() > 0) {
                        owner.paperTable.addRecords(
                                owner.paperView.getView(),
                                owner.sortColumn, owner.sortDirection
                        );
                        owner.messageTableModel.addFilters(owner.paperMessages.getView());
                    }
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "OAL - update the displayed paper trading items");
        }
    }
}
