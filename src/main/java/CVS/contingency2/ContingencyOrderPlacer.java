/*
 * Places multi-leg orders for one contingency. Each order either runs at once or is queued on the
 * shared ContingencyScheduler for interactive review. start must run before placeOrder or
 * placeOrderWithSide does anything, because it takes a counted reference to the scheduler; stop
 * cancels this contingency's queued operations and hands that reference back. Each call builds a
 * numbered operation, and then the manual flag and the eligibility check choose between immediate
 * manual execution, immediate automated execution and scheduling. In REPLACE mode a scheduled
 * request can instead merge into an operation that is already queued.
 */
package CVS.contingency2;

import CVS.LifecycleObject;
import CVS.contingency.OrderContingency;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;

public class ContingencyOrderPlacer extends LifecycleObject
{
    private OrderContingency    contingency;
    /**
     * True between start and stop, so the scheduler reference is never taken or given back twice.
     */
    private boolean             started19;
    private ContingencyScheduler scheduler;
    /**
     * Source of operation ids; it is pre-incremented, so the first operation gets id 1.
     */
    private int                 operationCount;

    public ContingencyOrderPlacer(OrderContingency contingency)
    {
        this.contingency = contingency;

        operationCount = 0;
    }

    @Override
    public void release()
    {
        // Prevent multiple calls to release() from doing actual work a second time.
        if( isReleased2() )
            return;

        // stop must run while contingency is still set, because it passes contingency to
        // cancelAll.
        stop();

        contingency = null;

        super.release();
    }

    public void start()
    {
        if( started19 )
            return;
        started19 = true;

        // getInstance raises the scheduler's reference count, and stop balances it with
        // ContingencyScheduler.release.
        scheduler = ContingencyScheduler.getInstance();
    }

    public void stop()
    {
        if( !started19 )
            return;
        started19 = false;

        if( scheduler != null )
        {
            // Marks every queued operation for this contingency as canceled before the reference
            // is dropped; the scheduler shuts down once the last placer has released it.
            scheduler.cancelAll( contingency );

            ContingencyScheduler.release( scheduler );
            scheduler = null;
        }
    }

    public void placeOrder( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, String vendor, InsertMode mode,
        OrderListener listener )
    {
        // Copies the fields into locals so that a concurrent stop or release nulling them cannot
        // take effect halfway through this call.
        ContingencyScheduler scheduler = this.scheduler;
        OrderContingency contingency = this.contingency;

        if( !started19
            || (contingency == null)
            || (scheduler == null) )
            return;

        InteractiveOrderOperation op = new InteractiveOrderOperation( ++operationCount, contingency, context, sourceAccount, orderEntry, vendor,
            listener );
        // Logging stays off for immediate executions and for requests merged into an existing
        // operation; only an operation that is actually queued turns it back on.
        op.disableLogging();

        // A suspended contingency skips review and places the order as manual.
        boolean isManual = contingency.isSuspended();
        boolean allow = isEligible( contingency, orderEntry );

        if( isManual )
        {
            op.execute( ContingencyMode.MANUAL );
        }
        else if( !allow )
        {
            // No interaction is required, so the order goes out straight away as automated.
            op.execute( ContingencyMode.AUTOMATED );
        }
        else
        {
            boolean appendOp = true;
            if( mode == InsertMode.REPLACE )
            {
                // Looks for a queued operation with the same contingency, context and account. The
                // operation under review is still in the queue, so it can be matched too.
                Contingency operation = scheduler.findOperation( op );
                if( operation != null )
                {
                    // If the entries differ, the queued operation takes over this one's id, entry,
                    // reason and listener. If they are the same, nothing changes and the new
                    // operation is dropped without any listener callback.
                    if( !operation.overlaps( op ) )
                        operation.chain( op );
                    appendOp = false;
                }
            }
            if( appendOp )
            {
                op.enableLogging();
                scheduler.schedule( op );
            }
        }
    }

    /**
     * Follows the same flow as placeOrder but builds a replace operation for an existing order;
     * here the stopped flag, not the suspended flag, forces manual execution.
     */
    public void placeOrderWithSide( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry,
        String vendor, InsertMode mode, PositionListener listener )
    {
        ContingencyScheduler scheduler = this.scheduler;
        OrderContingency contingency = this.contingency;

        if( !started19
            || (contingency == null)
            || (scheduler == null) )
            return;

        InteractiveReplaceOperation op = new InteractiveReplaceOperation( ++operationCount, contingency, context, sourceAccount, curOrder,
            orderEntry, vendor, listener );
        op.disableLogging();

        boolean isManual = contingency.isStopped();
        boolean allow = isEligible( contingency, orderEntry );

        if( isManual )
        {
            op.executeOrder( ContingencyMode.MANUAL );
        }
        else if( !allow )
        {
            op.executeOrder( ContingencyMode.AUTOMATED );
        }
        else
        {
            boolean appendOp = true;
            if( mode == InsertMode.REPLACE )
            {
                Contingency operation = scheduler.findOperation( op );
                if( operation != null )
                {
                    if( !operation.overlaps( op ) )
                        operation.chain( op );
                    appendOp = false;
                }
            }
            if( appendOp )
            {
                op.enableLogging();
                scheduler.schedule( op );
            }
        }
    }

    // Checks the contingency's order first, then its parent's order.
    private boolean isEligible( OrderContingency contingency, MultiLegOrder orderEntry )
    {
        // True means the order must go through interactive review. For example, if the
        // contingency's own order does not require interaction but its parent's order does, the
        // result is true; a null contingency or entry, or a missing parent after a false first
        // check, gives false.
        if( (contingency == null)
            || (orderEntry == null) )
            return false;

        Contract contract = orderEntry.getCurrentLegSecurity();
        AbstractOrder order = contingency.getOrderInfo();
        boolean allow = ContingencyManager.getInstance().requiresInteraction( order, contract );
        if( allow )
            return allow;

        OrderContingency parent = contingency.getParent();
        if( parent == null )
            return false;
        order = parent.getOrderInfo();
        return ContingencyManager.getInstance().requiresInteraction( order, contract );
    }

    public int getOperationCount()
    {
        int count = 0;
        OrderContingency contingency = this.contingency;
        ContingencyScheduler scheduler = this.scheduler;
        // Returns zero when the placer is not started or has been released.
        if( (contingency != null)
            && (scheduler != null) )
            count = scheduler.countOperations( contingency );
        return count;
    }

    public ReviewOutcome2 placeOrderAndGet( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, String vendor )
    {
        // Always uses APPEND mode, so it never merges into a queued operation; the result is
        // whatever the callback's awaitOutcome returns after placeOrder has run.
        ReviewCallback callback = new ReviewCallback();
        placeOrder( context, sourceAccount, orderEntry, vendor, InsertMode.APPEND, callback );
        return callback.awaitOutcome();
    }
}
