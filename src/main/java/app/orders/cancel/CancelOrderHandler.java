/*
 * Order action that cancels the first order level recorded for a test step. execute submits a
 * cancel action through the order-entry session and then resets the step's store. describe names
 * the action in XML, and canClose turns true once dispose has run.
 */
package app.orders.cancel;

import CVS.sequence.player.PositionStore;
import CVS.scenario.test.Step;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.action.Action2;
import CVS.xml.XmlNode;

final class CancelOrderHandler implements OrderAction
{
    private OrderEntryAPI session = OrderEntryAPI.getInstance();
    private boolean disposed = false;

    @Override
    public void execute(Object ctx)
    {
        Step step = (Step) ctx;
        PositionStore store = step.getOrderStore();
        // Assumes the store holds at least one level; index 0 is the order being cancelled.
        OrderPlacedInfo placed = (OrderPlacedInfo) store.getLevels().get(0);
        String id = placed.getOrderIdStr();
        Action2 action = OrderActionFactory.createAction(placed.getAccountDescriptor(), id,
                new OrderEvent(null, null, "Test", "user action", "CancelOrder.java"), null);
        session.getSession().submit(action, null);
        store.reset();
    }

    public Element2 getActionType()
    {
        return Element2.CancelOrder;
    }

    @Override
    public XmlNode describe()
    {
        return new XmlNode(getActionType().toString());
    }

    @Override
    public boolean canClose()
    {
        // True only after dispose has run once.
        return disposed;
    }

    @Override
    public void dispose()
    {
        if (disposed)
            return;
        disposed = true;
    }
}
