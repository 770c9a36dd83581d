package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

/**
 * Task used internally to replace conditional order in conditional orders
 * engine.
 */
class ReplaceOrderTask extends RunnableTask
{

    /**
     * Conditional order to be replaced.
     */
    private ConditionalOrder order;

    /**
     * Conditional order to replace by.
     */
    private ConditionalOrder newOrder;


    /**
     * Create new conditional order replacing task.
     *
     * @param  oldOrder
     * Conditional order to be replaced.
     *
     * @param  newOrder
     * Conditional order replacing old order.
     */
    public ReplaceOrderTask( ConditionalOrderManager manager, ConditionalOrder oldOrder,
                             ConditionalOrder newOrder )
    {
        super();

        // Save conditional order objects
        this.order = oldOrder;
        // The old order is kept in order and its replacement in newOrder. Both are handed to the
        // engine together in execute().
        this.newOrder = newOrder;
    }

    /**
     * Replace this conditional order.
     */
    @Override
    public void execute()
    {
        // Print debugging update about replacement in console
        ConsoleLogger.print( "[COND_ORDER] replace conditional order - " );
        // All three prints build one console line, and only the last one ends it.
        ConsoleLogger.print( order );
        ConsoleLogger.print( " - with - " );
        ConsoleLogger.println( newOrder );

        // Replace old conditional order with the new one
        ConditionalOrdersManager.getInstance().onReplaced( order, newOrder );
    }

}
