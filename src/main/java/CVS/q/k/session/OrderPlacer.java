/*
 * Builds a single-contract limit order for the default account and runs it through the order-entry
 * session with no preview GUI. It then unwraps the first element of the returned list as
 * OrderPlacedInfo. Each unexpected return shape yields null. Any Throwable is reported and also
 * yields null. After release clears the fields, placeOrder returns null at once.
 */
package CVS.q.k.session;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.collections.ObjectListView;
import CVS.eventbased.strikes.SessionData;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderPlacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.r.api.ErrorCode;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;

/**
 * Places a limit day order for the held contract.
 */

public class OrderPlacer extends LifecycleObject {

    private SessionData session;
    private ContractDetails contract;

    public OrderPlacer(SessionData session, ContractDetails contract) {
        this.session = session;
        this.contract = contract;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        session = null;
        contract = null;
        super.release();
    }

    public OrderPlacedInfo placeOrder(Side action, int quantity, double price) {
        try {
            // The field is read once into a local, so the rest of the call uses one contract even
            // if release clears the field meanwhile.
            final ContractDetails model = contract;
            if (model == null) {
                return null;
            }
            // The value must also be a Contract. Any other type throws ClassCastException, which
            // the catch below reports, and the method returns null.
            Contract content = (Contract) model;
            OrderType type = OrderType.LIMIT;
            // LIMIT orders are built with NaN as the stop price, so no stop value is supplied.
            double stopPrice = Double.NaN;
            final AccountDescription account = OrderEntrySettings.getInstance().getDefaultAccount();

            final MultiLegOrder order = OrderEntryFactory.buildOrder(
                    account,
                    action,
                    OrderEntryUtilities.clampToInt(quantity),
                    content,
                    price,
                    type,
                    stopPrice);
            order.setTimeInForce(TimeInForce.DAY);

            final Action2 qAction = OrderActionFactory.createAction(
                    PreviewMode.NO_GUI,
                    account,
                    order,
                    null,
                    new OrderEvent(account.getDescriptor(), "EB -> contract: " + OrderEntryUtilities.getPreferredContract((Contract) model), "user action", "Quote Monitor"));

            // The order is executed on the calling thread. The result is used only if it is a
            // non-empty ObjectListView whose first element is an OrderPlacedInfo.
            final Object returnValue = OrderEntryAPI.getInstance().getSession().execute(qAction);

            if (returnValue == null) {
                return null;
            }

            if (!(returnValue instanceof ObjectListView)) {
                return null;
            }

            final ObjectListView list = (ObjectListView) returnValue;
            if (list.size() == 0) {
                return null;
            }

            final Object value = list.first();
            if (!(value instanceof OrderPlacedInfo)) {
                return null;
            }

            OrderPlacedInfo info = (OrderPlacedInfo) value;
            if (info.isSuccessful()) {
                final CVSOrder o = info.getOrder();
                // The loop polls every millisecond on the calling thread until the order's status
                // is no longer pending, so the call blocks for that whole time. An interrupt
                // during sleep ends up in the Throwable catch.
                while (OrderStatusHelper.isPending(o)) {
                    Thread.sleep(1);
                }
                // A rejected or cancelled order is turned into a failed result. The result keeps
                // the placed order, the built order and the account descriptor, but carries
                // ORDER_CANCELED_OR_REJECTED.
                if (OrderStatusHelper.isRejected(o) || OrderStatusHelper.isCanceled(o)) {
                    info = new OrderPlacedInfo(o, order, info.getAccountDescriptor(), ErrorCode.ORDER_CANCELED_OR_REJECTED, "Order Rejected");
                }
            }
            return info;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - place order");
        }
        return null;
    }
}
