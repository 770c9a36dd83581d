package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

/**
 * Task used internally to disable conditional order in conditional orders
 * engine.
 */
class DisableOrderTask extends RunnableTask
{

    /**
     * Conditional order to be disabled.
     */
    private ConditionalOrder order;


    /**
     * Create new conditional order disabling task.
     *
     * @param  order
     * Conditional order to be disabled.
     */
    public DisableOrderTask( ConditionalOrderManager manager, ConditionalOrder order )
    {
        // Only the order is kept for execute().
        super();

        // Save conditional order object
        this.order = order;
    }

    /**
     * Disable this conditional order.
     */
    @Override
    public void execute()
    {
        // Print debugging update about disable of order in console
        ConsoleLogger.print( "[COND_ORDER] disable conditional order - " );
        // The order is disabled directly on its own object rather than through
        // ConditionalOrdersManager.
        ConsoleLogger.println( order );

        // Mark conditional order as disabled
        order.setEnabled( false );
    }

}
