/*
 * Turns a cancel request for one ladder order into an order action and runs it on the current
 * order-entry session. The held content pane is only dropped on release, and any failure in
 * cancelOrder is reported rather than thrown.
 */
package CVS.ladder.view;

import CVS.collections.ObjectList;
import CVS.workspace.AbstractContentPane;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.r.order.MessageView;
import CVS.accounts.combo.PreviewMode;
import CVS.util.ErrorReporter;
import CVS.action.Action2;

public class CancelOrderController
        extends CVS.LifecycleObject {
    private AbstractContentPane ladder;

    public CancelOrderController( AbstractContentPane p ){
        super();
        ladder = p;
    }

    @Override
    public void release() {
        if ( isReleased2() )
            return;
        ladder = null;
        super.release();
    }


    public void cancelOrder( OrderNode o ){
        try {
            ObjectList ol = new ObjectList(1);
            ol.addAll(o.getPrice());
            OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
            MessageView current = OrderEntryController.getInstance().getCurrentAccount();

            // The event carries the current account and a description ending in the list size,
            // e.g. "size = 1" when getPrice adds one element; PreviewMode.CUSTOM is passed
            // straight to the factory.
            Action2 action = OrderActionFactory.createAction(ol.getView(), PreviewMode.CUSTOM, new OrderEvent(current, "PL -> Cancel Button -> size = " + ol.size(), "user action", "Price Ladder"));
            oeApi.getSession().execute(action, null);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - cancel orders controller - cancel order");
        }
    }
}
