package CVS.q.u.v.bws;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.r.api.ControlState;
import CVS.util.WorkerThread;

import javax.swing.SwingUtilities;

/**
 * Worker thread that asks the API to change the control state of the group selected when the task
 * was made, then reloads the panel's groups (which sets the buttons again).
 */
class ControlStateTask
        extends WorkerThread {
    final GroupControlsPanel panel;
    final ContingentOrderInfo group;
    final ControlState controlState;
    final String userId;

    ControlStateTask(GroupControlsPanel panel,
                     String threadName,
                     ControlState controlState,
                     String userId) {

        super(threadName);
        this.panel = panel;
        this.group = (ContingentOrderInfo) panel.groupsCombo.getSelectedItem();
        this.controlState = controlState;
        this.userId = userId;
    }

    @Override
    public void doWork() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();

        // the API may be gone, or the task finished before it got this far
        if (api == null || isFinished())
            return;

        // the user id of a handover goes as the reason
        api.placeOrder(controlState, group, OrderEntryController.getInstance().getTradingMode(), userId);
        SwingUtilities.invokeLater(panel::refreshGroups);
    }
}
