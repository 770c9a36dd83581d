package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.OrderListener;
import CVS.conditionalorders.StringCallback;

/**
 * Listener that the chart's conditional order manager registers with the conditional orders
 * engine. A changed order of a chart rebuilds the orders of that chart; a triggered order is
 * handed to the host for display, and a consumed trigger takes it off again.
 */
class ChartHost implements StringCallback, OrderListener
{

    /**
     * Owning conditional orders manager to inform.
     */
    final ConditionalOrderManager owner;

    ChartHost( ConditionalOrderManager manager )
    {
        owner = manager;
    }

    /**
     * An order of the named chart was added or changed.
     */
    @Override
    public void accept( String chartName )
    {
        owner.refreshOrders( chartName );
    }

    /**
     * The order was triggered.
     */
    @Override
    public void onOrderAdded( ConditionalOrder order )
    {
        owner.editOrderFor( order );
    }

    /**
     * The trigger of the order was consumed.
     */
    @Override
    public void onOrderRemoved( ConditionalOrder order )
    {
        owner.removeOrderFor( order );
    }

}
