/*
 * Success counterpart of OrderReplaceException, keeping the account, the order that was replaced
 * and the replacement request. The order's id is read for the message, so the order must not be
 * null.
 */
package CVS.marketmaker.orders;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.SuccessResult;

public class OrderReplacedEvent extends SuccessResult {
    private AccountDescription account;
    private CVSOrder order;
    private MultiLegOrder replacement;

    public OrderReplacedEvent(AccountDescription account, CVSOrder order, MultiLegOrder replacement) {
        super("Order " + order.getThisOrderId() + " replaced with: " + replacement);
        this.account = account;
        this.order = order;
        this.replacement = replacement;
    }
}
