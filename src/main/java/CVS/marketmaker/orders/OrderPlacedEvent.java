/*
 * Success counterpart of OrderPlaceException: it keeps the account and the placed request, with
 * the request's toString in the message.
 */
package CVS.marketmaker.orders;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.marketmaking.schedule.SuccessResult;

public class OrderPlacedEvent extends SuccessResult {
    private AccountDescription account;
    private MultiLegOrder request;

    public OrderPlacedEvent(AccountDescription account, MultiLegOrder request) {
        super("Order placed: " + request);
        this.account = account;
        this.request = request;
    }
}
