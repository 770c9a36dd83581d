/*
 * Failure result for an order request that could not be placed; the message embeds the request's
 * toString, and the account is kept alongside.
 */
package CVS.marketmaker.orders;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.marketmaking.schedule.FailureResult;

public class OrderPlaceException extends FailureResult {
    private AccountDescription account;
    private MultiLegOrder request;

    public OrderPlaceException(AccountDescription account, MultiLegOrder request) {
        super("Order could not be placed: " + request);
        this.account = account;
        this.request = request;
    }
}
