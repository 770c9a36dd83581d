/*
 * When the posted task runs, removes each given contingency from the panel's account with the
 * stored reason. Contingencies are handled one at a time in the view's order: each is paused
 * before its removal and unpaused after it.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.util.RunnableTask;

class RemoveContingenciesTask extends RunnableTask {
    final ObjectListView contingencies;
    final String reason;
    final ContingencyPanel owner;

    RemoveContingenciesTask(ContingencyPanel contingencyPanel, ObjectListView objectListView, String str) {
        this.contingencies = objectListView;
        this.reason = str;
        this.owner = contingencyPanel;
    }

    @Override
    protected void execute() {
        for (OrderContingency orderContingency : (Iterable<OrderContingency>) this.contingencies) {
            orderContingency.pause();
            this.owner.account.removeContingency(orderContingency, this.reason);
            orderContingency.unpause();
        }
    }
}
