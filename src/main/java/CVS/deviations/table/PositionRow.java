package CVS.deviations.table;

import CVS.trading.orderentry.opm.update.ContractIndex;
import CVS.trading.orderentry.opm.update.ResultCache;
import CVS.trading.orderentry.orders.NetPosition;
import CVS.trading.orderentry.orders.order.FilledOrder;

public class PositionRow extends PositionItem
{

    public PositionRow(NetPosition position, FilledOrder order, ResultCache cache, ContractIndex contracts, OrderEventListener listener)
    {
        super(position, order, cache, contracts, listener);
    }

    /**
     * getOrder must hold a FilledOrder here, or the cast throws ClassCastException.
     */
    public String getDisplayName()
    {
        FilledOrder order = (FilledOrder)getOrder();
        return order.getClearingAccount();
    }
}
