/*
 * Places a fill-or-kill order for one contract on the default account through the order-entry
 * session and reduces the session's reply to a single OrderPlacedInfo. The two-argument call sends
 * a market order and delegates to the protected overload, which accepts any order type and price.
 * After a successful placement the overload blocks the calling thread, re-reading the order entry
 * while its status is pending, and then swaps in an error result when the order ended rejected or
 * canceled. Once release() has cleared the contract, placeOrder returns null without sending
 * anything.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.r.api.ErrorCode;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.action.Action2;

class OrderPlacer extends LifecycleObject {

    //
    //
    // --- FIELDS ---
    //
    //

    private SessionData sessionData;
    private ContractDetails contract;

    //
    //
    // --- INIT ---
    //
    //

    public OrderPlacer(SessionData sessionData, ContractDetails contractDetails) {
        super();
        this.sessionData = sessionData;
        this.contract = contractDetails;
    }

    //
    //
    // --- RELEASE ---
    //
    //

    /**
     * Release this object and drop its references.
     */
    @Override
    public void release() {
        // A second release() returns here, so the fields are cleared and super.release() runs only
        // once.
        if (isReleased2()) {
            // already released...
            return;
        }
        sessionData = null;
        contract = null;
        super.release();
    }

    //
    //
    // --- PLACE ---
    //
    //

    public OrderPlacedInfo placeOrder(Side side, int quantity) {
        // A market order takes no limit price, so NaN is passed; the overload applies the same
        // fill-or-kill setting and waiting as for priced orders.
        return placeOrder(side, quantity, OrderType.MKT, Double.NaN);
    }

    /**
     * Places a fill-or-kill order of the given type and price for the default account, and waits
     * while it is pending.
     */
    protected OrderPlacedInfo placeOrder(Side side, int quantity, OrderType orderType, double orderPrice) {
        OrderPlacedInfo result = null;
        try {
            // The field is read once so the null check and the later casts see the same value even
            // if release() clears the field meanwhile.
            ContractDetails contractDetails = contract;
            if (contractDetails == null) {
                return null;
            }
            // The details object must also be a Contract; if the cast fails, the catch below
            // reports the error and the method returns null.
            Contract contract = (Contract) contractDetails;
            double orderStopPrice = Double.NaN;
            // create the order...
            AccountDescription account = OrderEntrySettings.getInstance().getDefaultAccount();
            MultiLegOrder proposedOrder = OrderEntryFactory.buildOrder(account, side, quantity,
                    contract, orderPrice, orderType, orderStopPrice);
            // some settings...
            proposedOrder.setTimeInForce(TimeInForce.FOK);
            // create the action...
            Action2 action = OrderActionFactory.createAction(PreviewMode.NO_GUI, account, proposedOrder, null,
                    new OrderEvent(account.getDescriptor(), "EB -> " + "contract: " + OrderEntryUtilities.getPreferredContract(
                            (Contract) contractDetails), "user action", "Quote Monitor"));
            var session = OrderEntryAPI.getInstance().getSession();
            Object resultAction = session.execute(action);
            // The reply is used only when it is an ObjectListView whose first element is an
            // OrderPlacedInfo; a null reply or any other shape leaves result null.
            if (resultAction != null) {
                if (resultAction instanceof ObjectListView) {
                    ObjectListView results = (ObjectListView) resultAction;
                    // An empty reply list yields null.
                    if (results.size() == 0) {
                        return null;
                    } else {
                        Object firstResult = results.first();
                        if (firstResult instanceof OrderPlacedInfo) {
                            OrderPlacedInfo placedInfo = (OrderPlacedInfo) firstResult;
                            // An unsuccessful placement info skips the waiting and status checks
                            // and is returned unchanged at the end.
                            if (placedInfo.isSuccessful()) {
                                // placement was a success; we need to analyze the result now...
                                CVSOrder placedOrder = placedInfo.getOrder();
                                if (placedOrder != null) {
                                    // placement was a success; see if the order was not accepted or rejected...
                                    // if pending, wait for up to 60 seconds.
                                    long end2 = System.currentTimeMillis() + 60 * 1000;
                                    // if ok, update the order ids...
                                    OrderEntryAPI api = OrderEntryAPI.getInstance();
                                    // Polls while the order is pending. Each pass sleeps one
                                    // millisecond, looks the order up again by account and order
                                    // id, and keeps the newest entry. A lookup that returns null
                                    // keeps the previous entry and polls again. An interrupted
                                    // sleep lands in the catch and makes the method return null.
                                    while (OrderStatusHelper.isPending(placedOrder)) {
                                        // order is pending; we have to wait...
                                        Thread.sleep(1);
                                        final CVSOrder result2 = api.getOrderEntry(
                                                placedOrder.getAccount(),
                                                placedOrder.getAccount().getOrder(),
                                                placedOrder.getThisOrderId());
                                        if (result2 == null) {
                                            // order hasn't been found yet
                                        } else {
                                            placedOrder = result2;
                                            // The one-minute deadline is tested only after a
                                            // lookup returned an entry; once it has passed, the
                                            // result becomes an INTERNAL_ERROR info carrying the
                                            // latest order and the loop ends.
                                            if (System.currentTimeMillis() >= end2) {
                                                result = placedInfo = new OrderPlacedInfo(placedOrder, proposedOrder,
                                                        placedInfo.getAccountDescriptor(), ErrorCode.INTERNAL_ERROR,
                                                        "Order still pending after 1 minute");
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Runs after the wait, so it sees the last status read. A rejected
                                // or canceled order replaces whichever info was current, including
                                // the timeout one, with ORDER_CANCELED_OR_REJECTED.
                                if (placedOrder != null) {
                                    if (OrderStatusHelper.isRejected(placedOrder) || OrderStatusHelper.isCanceled(placedOrder)) {
                                        result = placedInfo = new OrderPlacedInfo(placedOrder, proposedOrder, placedInfo.getAccountDescriptor(),
                                                ErrorCode.ORDER_CANCELED_OR_REJECTED, "Order Rejected");
                                    } else {
                                        // placed ok...
                                    }
                                }
                            }
                            // result ends as the original, timeout or rejection info, whichever
                            // was assigned last.
                            result = placedInfo;
                        }
                    }
                }
            }


        } catch (Throwable ex) {
            // Any Throwable, whether from the cast, the order build, the session or the sleep, is
            // reported and turns into a null result.
            ErrorReporter.report(ex, getClass(), "EB - place order");
            result = null;
        }
        return result;
    }

}
