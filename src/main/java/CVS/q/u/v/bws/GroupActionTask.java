package CVS.q.u.v.bws;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.util.WorkerThread;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Worker thread that cancels the group's orders through the API in the current trading mode, then
 * reloads the group list of the panel.
 */
class GroupActionTask
        extends WorkerThread {
    final ContingentOrderInfo group;
    final GroupButtonListener parent;


    GroupActionTask(GroupButtonListener l,
                    String threadName,
                    ContingentOrderInfo cb) {

        super(threadName);
        group = cb;
        // The group is passed on unchecked; only the listener is required to be non-null.
        parent = Objects.requireNonNull(l);
    }

    /**
     * Returns early if the API is gone or the task was finished before it got this far. In both
     * cases nothing is cancelled or reloaded.
     */
    @Override
    public void doWork() {
        // get the API
        OrderEntryAPI api = OrderEntryAPI.getInstance();

        // just in case the API disappeared from under feet
        // quit the task
        if (api == null)
            return;

        // return if canceled
        if (isFinished())
            return;

        api.cancelOrder(group, OrderEntryController.getInstance().getTradingMode());
        // Reload after the cancel so the group list reflects it.
        SwingUtilities.invokeLater(parent.panel::refreshGroups);
    }
}
