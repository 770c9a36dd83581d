/*
 * Failure result for a rejected order. The message combines the order's id and order type, so the
 * order must be non-null. getOrder exposes the rejected order to handlers.
 */
package CVS.marketmaker.orders;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.FailureResult;

public class OrderRejectedException extends FailureResult {
    private AccountDescription account;
    private CVSOrder order;

    public OrderRejectedException(AccountDescription account, CVSOrder order) {
        super("Order " + order.getThisOrderId() + " rejected  -  " + order.getOrderType());
        this.account = account;
        this.order = order;
    }

    public CVSOrder getOrder() {
        return order;
    }
}
