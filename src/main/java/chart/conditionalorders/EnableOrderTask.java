package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

/**
 * Task used internally to enable conditional order in conditional orders
 * engine.
 */
class EnableOrderTask extends RunnableTask
{

    /**
     * Conditional order to be enabled.
     */
    private ConditionalOrder order;


    /**
     * Create new conditional order enabling task.
     *
     * @param  order
     * Conditional order to be enabled.
     */
    public EnableOrderTask( ConditionalOrderManager manager, ConditionalOrder order )
    {
        // Only the order is kept for execute().
        super();

        // Save conditional order object
        this.order = order;
    }

    /**
     * Enable this conditional order.
     */
    @Override
    public void execute()
    {
        // Print debugging update about enabled order in console
        ConsoleLogger.print( "[COND_ORDER] enable conditional order - " );
        // The order is enabled directly on its own object rather than through
        // ConditionalOrdersManager.
        ConsoleLogger.println( order );

        // Mark conditional order as enabled
        order.setEnabled( true );
    }

}
