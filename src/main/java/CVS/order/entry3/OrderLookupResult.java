/*
 * Holds an order, its strategy contract and a LookupStatus as one value. The fields are set only
 * by the package-private constructor and are exposed read-only through getters.
 */
package CVS.order.entry3;

import CVS.contract.Contract;
import CVS.dom.connection.OrderEntry;

public class OrderLookupResult
{
    private LookupStatus status;
    private OrderEntry order;
    private Contract strategy;

    OrderLookupResult(OrderEntry order, Contract strategy, LookupStatus status)
    {
        this.order = order;
        this.strategy = strategy;
        this.status = status;
    }

    public OrderEntry getOrder()
    {
        return order;
    }

    public Contract getStrategy()
    {
        return strategy;
    }
    
    public LookupStatus getStatus() {
        return status;
    }
}
