package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

/**
 * Task used internally to consume trigger for conditional order in conditional
 * orders engine.
 */
class ConsumeTriggerTask extends RunnableTask
{

    /**
     * Conditional order to have trigger consumed.
     */
    private ConditionalOrder order;


    /**
     * Create new conditional order trigger consuming task.
     *
     * @param  order
     * Conditional order to have trigger consumed.
     */
    public ConsumeTriggerTask( ConditionalOrderManager manager, ConditionalOrder order )
    {
        super();

        // Save conditional order object
        this.order = order;
    }

    /**
     * Consume trigger for this conditional order.
     */
    @Override
    public void execute()
    {
        // Print debugging update about trigger consumed for order in console
        ConsoleLogger.print( "[COND_ORDER] trigger consumed for conditional order - " );
        // The console line is printed before the engine call. The engine does the actual trigger
        // consumption, not this task.
        ConsoleLogger.println( order );

        // Consume conditional order trigger
        ConditionalOrdersManager.getInstance().onOrderTriggerConsumed( order );
    }

}
