package chart.conditionalorders;

import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.conditionalorders.OrderPairCallback;

/**
 * Simple callback to update conditional orders for the owning manager.
 */
class ConditionalOrderListener implements OrderPairCallback
{

    /**
     * Owning conditional orders manager to receive callback.
     */
    final ConditionalOrderManager owner;


    /**
     * Create new callback object.
     *
     * @param  manager
     *         Owning conditional orders manager to inform.
     */
    ConditionalOrderListener( ConditionalOrderManager manager )
    {
        // Save manager
        owner = manager;
    }

    /**
     * Forward the conditions change to the owning manager.
     */
    @Override
    public void accept( TradingMode mode, ConnectionState state )
    {
        // Inform the owning manager
        owner.onConditionsChanged( mode, state );
    }

}
