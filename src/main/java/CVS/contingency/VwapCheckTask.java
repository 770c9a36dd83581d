/*
 * Repeating watchdog for a VwapAlgo, scheduled by its scheduleTasks. Each run cancels itself once
 * the algo is released and skips while it is unregistered or its order placer has operations in
 * progress. When the ServiceLocator is enabled and a contract is set, it deletes the algo past a
 * grace period after the offset stop time and runs pending slice tasks once the book session is
 * connected and the account is known. It then marks the algo finished once every armed task
 * reports standBy and nothing is pending.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.contract.TimeOffsets;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.TradingSession;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.order.ConnectionState;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

class VwapCheckTask extends ScheduledTask {

    final VwapAlgo algo;

    VwapCheckTask( VwapAlgo algo) {
        Objects.requireNonNull(algo);
        this.algo = algo;
    }

    @Override
    public void execute() {
        // A released algo stops this task for good, while an unregistered one only skips the
        // current run.
        if (algo.isReleased2()) {
            cancel();
            return;
        }
        if (!algo.isRegistered()) {
            return;
        }

        try {
            // skip while the contingency order placer has operations in progress
            ContingencyOrderPlacer placer = algo.contingencyChecker;
            if (placer != null && placer.getOperationCount() > 0) {
                return;
            }
            // check if there are un-executed scheduled tasks
            if (ServiceLocator.getInstance().isEnabled() && algo.getContract() != null) {
                long now =  System.currentTimeMillis();
                long stop = TimeOffsets.applyContractOffset((Long)algo.getAttribute(OrderParameter.STOP_TIMESTAMP) , algo.getContract());
                // cancel all active tasks on timeout
                if (now > stop + 10 * 1000) {
                    // The grace period is 10 seconds: with an offset stop time of 12:00:00 the
                    // algo is deleted on the first run after 12:00:10.
                    algo.cancelStandbyTasks();
                    algo.setStatus(OrderState2.DELETED, "timeout - VWAP-CheckTasks");
                    return;
                }
                // check if we need to place tasks that cannot be immediately placed
                if (algo.pendingTasks.size() > 0 && algo.underlying != null) {
                    TradingSession ts = OrderEntryAPI.getInstance().getBookState(algo.underlying);
                    if (ts != null && ts.getState() == ConnectionState.CONNECTED && OrderEntryAPI.getInstance().getAccountForRef(algo.getAccount()) != null) {
                        // The loop runs over a copy so each task can be removed from pendingTasks
                        // as it runs; a task that throws ends the loop, so it and the tasks after
                        // it stay pending for the next run.
                        ObjectList copy = new ObjectList(algo.pendingTasks.size());
                        copy.addAll(algo.pendingTasks.getView());

                        for (PlaceOneOrderTask task : (Iterable<PlaceOneOrderTask>)copy) {
                            ContingencyLog.logEvent(algo, "executing stand by task " + task.toString());
                            task.execute();
                            algo.pendingTasks.removeIdentity(task);
                        }
                        copy.release();
                    }
                }
            }
            // allActivated stays true when no tasks are armed, so an empty schedule with nothing
            // pending also finishes the algo; the loop stops at the first task not yet in standBy.
            boolean allActivated = true;
            if (algo.standbyTasks.size() > 0) {
                synchronized (algo.lock) {
                    for (PlaceOneOrderTask task : (Iterable<PlaceOneOrderTask>)algo.standbyTasks) {
                        allActivated = allActivated && task.standBy;
                        if (!allActivated) {
                            break;
                        }
                    }
                }
            }

            // Finishing sets DELETED rather than COMPLETED, and only while the status is still
            // NEW.
            if (allActivated && (algo.getStatus() == OrderState2.NEW) && algo.pendingTasks.size() == 0) {
                algo.setStatus(OrderState2.DELETED, "VWAP - finished all tasks");
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "VWAP - CheckTasks exception");
        }
    }
}
