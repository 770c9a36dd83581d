/*
 * Opens a ContingencyDialog for the view's contract, shown through showRelative with the given
 * panel. An OrderRequest for the contract is resolved to a default account through
 * OrderEntrySettings, and that account is wrapped in a Result tagged "PriceLadder".
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.r.order.OrderRequest;
import CVS.ladder.view.ContingencyDialog;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.H.listener.Result;

class OpenChartTask extends CVS.util.RunnableTask {

    final ComponentPanel panel;
    final PriceLadderPane view;

    OpenChartTask(PriceLadderPane view, ComponentPanel panel) {
        this.panel = panel;
        this.view = view;
    }

    @Override
    protected void execute() {
        OrderRequest request = new OrderRequest(view.contract);
        // Only when preferences override the default account does the request carry the view's
        // place account; otherwise resolveDefaultAccount works from the contract alone.
        if (view.context.getPreferences().isOverrideDefaultAccount()) {
            request.setOrderFrom(view.getPlaceAccount());
        }
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(request);
        Result result = new Result(view.getContract(), account, "PriceLadder");
        ContingencyDialog dialog = new ContingencyDialog(result);
        dialog.showRelative(CVS.ComponentsV2.WindowScope.FRAME, panel, true);
    }
}
