/*
 * Position row that shows the clearing account of its filled order as its name.
 */
package CVS.deviations.table;

import CVS.q.u.v.opm.ContractIndex;
import CVS.q.u.v.opm.ResultCache;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.FilledOrder;

public class PositionRow extends PositionItem
{

    public PositionRow(NetPosition position, FilledOrder order, ResultCache cache, ContractIndex contracts, OrderEventListener listener)
    {
        super(position, order, cache, contracts, listener);
    }

    public String getDisplayName()
    {
        // Assumes the stored order is a FilledOrder, as passed to the constructor.
        FilledOrder order = (FilledOrder)getOrder();
        return order.getClearingAccount();
    }
}
