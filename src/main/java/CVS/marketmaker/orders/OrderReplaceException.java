/*
 * Failure result for a replace that did not go through, keeping the account, the existing order
 * and the requested replacement. The message reads the existing order's id, so that order must not
 * be null.
 */
package CVS.marketmaker.orders;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.FailureResult;

public class OrderReplaceException extends FailureResult {
    private AccountDescription account;
    private CVSOrder order;
    private MultiLegOrder replacement;

    public OrderReplaceException(AccountDescription account, CVSOrder order, MultiLegOrder replacement) {
        super("Order " + order.getThisOrderId() + " could not be replaced with: " + replacement);
        this.account = account;
        this.order = order;
        this.replacement = replacement;
    }
}
