/*
 * Relays order-entry source callbacks to OapPanel: an account change refreshes positions, orders
 * and profits; a position change refreshes positions and profits; an order list change refreshes
 * orders; each then redraws the parent chart model.
 */
package app.chart.pad;

import CVS.chart.orderentry.ValueListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.collections.ObjectListView;

import java.util.Objects;

class OapUpdateListener
    implements ValueListener
{
    final OapPanel panel;

    OapUpdateListener(OapPanel panel1)
    {
        super();
        panel = Objects.requireNonNull(panel1);
    }
    
    @Override
    public void onAccountChanged(AccountDescription account)
    {
        panel.updatePositions();
        panel.updateOrders();
        panel.updateProfits();
        panel.refreshParent();
    }

    @Override
    public void onPositionChanged(NetPosition position)
    {
        panel.updatePositions();
        panel.updateProfits();
        panel.refreshParent();
    }

    @Override
    public void onListChanged(ObjectListView orders)
    {
        panel.updateOrders();
        panel.refreshParent();
    }
}
