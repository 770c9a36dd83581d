/*
 * Holds the three graphical items for one contract row (orders, position and profit/loss) in a
 * single collection that the provider returns as the row's cell. setOrders and setNetPosition push
 * fresh data into these items, and every failure is reported, not thrown.
 */
package CVS.q.j.orderentry;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.orderentry2.NetPosition;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.GraphicalProfitLoss;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;

import java.util.Objects;

class ContractRow extends LifecycleObject
{
    GraphicalOrder orders;
    GraphicalPosition position;
    GraphicalProfitLoss netPosition;
    GraphicalItemCollection bindings;

    public ContractRow(ContractDataProvider widget, ColorSettings quoteSettings,
               TooltipSettings displaySettings) {
        super();
        // The provider is only checked for null and is not kept.
        Objects.requireNonNull(widget);
        orders = new GraphicalOrder(quoteSettings, displaySettings);
        position = new GraphicalPosition(quoteSettings, displaySettings);
        netPosition = new GraphicalProfitLoss(quoteSettings, displaySettings);
        bindings = new GraphicalItemCollection();
        // This collection is what getCell returns, so these three items are the only things a
        // lookup in this row can find.
        bindings.addItem(orders);
        bindings.addItem(position);
        bindings.addItem(netPosition);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        bindings.clear();
        super.release();
    }

    public void setOrders(ObjectListView value)
    {
        try {
            // A null list leaves the previously shown orders in place.
            if (value == null)
                return;
            orders.setOrders(value);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - set orders to contract data");
        }
    }

    public void setNetPosition(NetPosition value)
    {
        try {
            // A null position leaves both the previous position and the previous profit/loss in
            // place.
            if (value == null)
                return;
            position.setPosition(value);

            Contract c = value.getInstrument();
            if (c == null)
                return;
            Money money = c.getCurrency();
            // When ContractFactory flags the contract with isTasContract, the currency comes from
            // ContractUtil.getUnderlying instead of the contract.
            if (ContractFactory.getInstance().isTasContract(c))
                money = ContractUtil.getUnderlying(c);
            double price = value.getPosition().getContractPL();
            // A NaN contract P/L becomes 0.0 before profitLossForPosition runs, so the NaN never
            // reaches the computed Money.
            if (Double.isNaN(price))
                price = 0;
            double dd = ContractUtil.profitLossForPosition(value, price);
            Money pl = new Money(money.getCurrency(), dd);
            netPosition.setProfitLoss(pl);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - set net position to contract data");
        }
    }
}
