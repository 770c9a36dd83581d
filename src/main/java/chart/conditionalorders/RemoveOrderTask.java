package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

/**
 * Task used internally to remove conditional order from conditional orders
 * engine.
 */
class RemoveOrderTask extends RunnableTask
{

    /**
     * Conditional order to be removed.
     */
    private ConditionalOrder order;


    /**
     * Create new conditional order removing task.
     *
     * @param  order
     * Conditional order to be removed.
     */
    public RemoveOrderTask( ConditionalOrderManager manager, ConditionalOrder order )
    {
        super();

        // Save conditional order object
        this.order = order;
    }

    /**
     * Remove this conditional order.
     */
    @Override
    public void execute()
    {
        // Print debugging update about remove of order in console
        ConsoleLogger.print( "[COND_ORDER] remove conditional order - " );
        // The console line is printed before removal, so it is written even if the engine rejects
        // the order.
        ConsoleLogger.println( order );

        // Remove conditional order from conditional orders engine
        ConditionalOrdersManager.getInstance().onRemoved( order );
    }

}
