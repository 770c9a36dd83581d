/*
 * Success result for a canceled order that keeps the account and the order; the order must be
 * non-null because its id is read for the message.
 */
package CVS.marketmaker.orders;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.SuccessResult;

public class OrderCanceledEvent extends SuccessResult {
    private AccountDescription account;
    private CVSOrder order;

    public OrderCanceledEvent(AccountDescription account, CVSOrder order) {
        super("Order " + order.getThisOrderId() + " canceled");
        this.account = account;
        this.order = order;
    }
}
