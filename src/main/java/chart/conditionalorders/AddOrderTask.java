package chart.conditionalorders;

import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.ConditionalOrdersLog;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

/**
 * Task used internally to add new conditional order in conditional orders
 * engine. Additionally a console logging is done.
 */
public class AddOrderTask extends RunnableTask
{

    /**
     * Conditional order to be added.
     */
    private ConditionalOrder order;


    /**
     * Create new conditional order adding task.
     *
     * @param  order
     *         Conditional order to be added.
     */
    public AddOrderTask( ConditionalOrderManager manager, ConditionalOrder order )
    {
        super();

        // Save new conditional order object
        this.order = order;
    }

    /**
     * Add this conditional order to manager.
     */
    @Override
    public void execute()
    {
        // Print debugging update about new order in console
        ConsoleLogger.print( "[COND_ORDER] add conditional order - " );
        // The console line is printed before the engine call, so it appears even if onAdded
        // throws.
        ConsoleLogger.println( order );

        // Add new conditional order to conditional orders engine
        ConditionalOrdersManager.getInstance().onAdded( order );

        // And log this fact
        ConditionalOrdersLog.writeLine( "New conditional order created: " + order );
    }

}
