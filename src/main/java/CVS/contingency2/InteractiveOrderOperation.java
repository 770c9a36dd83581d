/*
 * Carries one order placement for a contingency, tracks its state and reports progress to an
 * OrderListener. The scheduler calls activate when it queues the operation and deactivate when the
 * operation reaches the head. deactivate runs an InteractivePlaceOrder review and then executes in
 * manual mode, cancels, or leaves the operation failed. execute places the order through the
 * contingency, and the placer also calls it directly for immediate orders. chain folds a newer
 * compatible request into this operation, and reset cancels it and closes any open review.
 */
package CVS.contingency2;

import CVS.contingency.ContLogger;
import CVS.contingency.ContingencyException;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class InteractiveOrderOperation implements Contingency
{
    /**
     * Changes when chain adopts a newer operation's id, so log lines after a replace carry the
     * newer number.
     */
    private int                id;
    private ContingentOrderState
                               state = ContingentOrderState.IDLE;
    private OrderContingency   contingency;
    private String             context;
    private AccountDescription owner;
    private MultiLegOrder      entry;
    private String             reason;
    private OrderListener      listener;
    /**
     * Set only while deactivate is running a review; chain and reset use it to reach an open
     * review.
     */
    private InteractivePlaceOrder
                               reviewTask;
    /**
     * Controls both log methods; the placer turns it off right after construction and back on only
     * when the operation is queued.
     */
    private boolean            loggingEnabled;

    public InteractiveOrderOperation( int id, OrderContingency contingency, String context, AccountDescription sourceAccount, MultiLegOrder orderEntry,
        String vendor, OrderListener listener )
    {
        this.id = id;
        this.contingency = contingency;
        // A null context becomes an empty string so that isCompatibleWith can call equals on it
        // without a null check.
        this.context = (context == null) ? "" : context;
        owner = sourceAccount;
        entry = orderEntry;
        reason = vendor;
        this.listener = listener;

        loggingEnabled = true;
    }

    public int getId()
    {
        return id;
    }

    public ContingentOrderState getState()
    {
        return state;
    }

    public AccountDescription getContext()
    {
        return owner;
    }

    public MultiLegOrder getEntry()
    {
        return entry;
    }

    @Override
    public OrderContingency getDetails()
    {
        return contingency;
    }

    /**
     * Within this class this is the only path that fires onLifecycleEvent.
     */
    private void cancelOrder()
    {
        logEvent( contingency, "delete" );
        state = ContingentOrderState.CANCELED;
        OrderListener listener = this.listener;
        if( listener != null )
        {
            listener.onCanceled( context, owner, entry );
            listener.onLifecycleEvent();
        }
    }

    @Override
    public void activate()
    {
        state = ContingentOrderState.SCHEDULED;
        logEventDetail( contingency, "scheduled", context, entry, reason );
    }

    @Override
    public void deactivate()
    {
        // An operation reset while waiting in the queue is skipped here, and the scheduler then
        // pops it.
        if( state == ContingentOrderState.CANCELED )
            return;

        state = ContingentOrderState.REVIEWING;
        logEventDetail( contingency, "reviewing", context, entry, reason );

        try
        {
            reviewTask = new InteractivePlaceOrder( this );
            // PLACE_ORDER executes as manual and DELETE_CONTINGENCY cancels. DO_NOTHING leaves the
            // state at REVIEWING, which the check below turns into FAILED.
            ReviewResult res = reviewTask.reviewOutcome();
            if( res == ReviewResult.PLACE_ORDER )
                execute( ContingencyMode.MANUAL );
            else if( res == ReviewResult.DELETE_CONTINGENCY )
                cancelOrder();

            reviewTask.release();
            reviewTask = null;
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - interactive place order operation review" );
        }

        // Still REVIEWING means nothing moved the state on: either the outcome was DO_NOTHING or
        // an exception came before execute changed the state.
        if( state == ContingentOrderState.REVIEWING )
        {
            state = ContingentOrderState.FAILED;
            logEvent( contingency, "failed" );
        }
    }

    public void execute( ContingencyMode mode )
    {
        // A reset operation never places an order.
        if( state == ContingentOrderState.CANCELED )
            return;

        state = ContingentOrderState.EXECUTING;
        logEventDetail( contingency, "executing", context, entry, reason );

        try
        {
            OrderListener listener = this.listener;
            OrderContingency contingency = this.contingency;

            try
            {
                if( listener != null )
                    listener.onExecuting( context, owner, entry );

                OrderPlacedInfo orderPlacedInfo = null;
                if( contingency != null )
                {
                    boolean manual = (mode == ContingencyMode.MANUAL);
                    // The result is passed on to onExecuted; with a null contingency no order is
                    // placed and onExecuted receives null.
                    orderPlacedInfo = contingency.placeOrder( owner, entry, manual, reason );
                    state = ContingentOrderState.EXECUTED;
                    logEvent( contingency, "executed" );
                }
                else
                {
                    state = ContingentOrderState.FAILED;
                    logEvent( contingency, "failed" );
                }

                if( listener != null )
                    listener.onExecuted( context, owner, entry, orderPlacedInfo );
            }
            catch( ContingencyException ex )
            {
                // ContingencyException goes to the listener. Any other error only reaches
                // ErrorReporter and leaves the state at EXECUTING.
                if( listener != null )
                    listener.onException( context, owner, entry, ex );

                state = ContingentOrderState.FAILED;
                logEvent( contingency, "exception" );
            }
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - interactive place order operation" );
        }

        // Covers the case where an unexpected error left the operation mid-execution.
        if( state == ContingentOrderState.EXECUTING )
        {
            state = ContingentOrderState.FAILED;
            logEvent( contingency, "failed" );
        }
    }

    @Override
    public boolean isCompatibleWith( Contingency other )
    {
        // Operations are compatible when they share the same contingency and account objects and
        // have equal context strings; entries are not compared.
        if( other == null )
            return false;

        if( !(other instanceof InteractiveOrderOperation) )
            return false;

        InteractiveOrderOperation that = (InteractiveOrderOperation)other;
        if( contingency != that.contingency )
            return false;

        if( !context.equals( that.context ) )
            return false;

        if( owner != that.owner )
            return false;

        return true;
    }

    @Override
    public boolean overlaps( Contingency other )
    {
        boolean result = false;

        if( other == this )
            result = true;
        else if( (other != null) && isCompatibleWith( other ) )
        {
            try
            {
                InteractiveOrderOperation that = (InteractiveOrderOperation)other;
                // Entries are compared by their toString text. An error here, such as a null
                // entry, is reported and counts as no overlap.
                if( entry.toString().equals( that.entry.toString() ) )
                    result = true;
            }
            catch( Throwable e )
            {
                ErrorReporter.report( e, getClass(), "CONT - are the two interactive operations the same?" );
            }
        }

        return result;
    }

    @Override
    public void chain( Contingency other )
    {
        // Skips self-chaining, incompatible requests and canceled operations.
        if( !isCompatibleWith( other )
            || (other == this)
            || (state == ContingentOrderState.CANCELED) )
            return;

        try
        {
            InteractiveOrderOperation that = (InteractiveOrderOperation)other;
            logEventDetail( contingency, "replace with: #" + that.getId(), that.context, that.entry, that.reason );

            OrderListener listener = this.listener;
            // The superseded request's listener hears onCanceled, because its entry is being
            // replaced.
            if( listener != null )
                listener.onCanceled( context, owner, entry );

            // context and owner are not copied, because compatibility already requires them to
            // match.
            id = that.id;
            entry = that.entry;
            reason = that.reason;
            this.listener = that.listener;

            InteractivePlaceOrder reviewTask = this.reviewTask;
            // Tells an open review, through resizeReview, that the entry was swapped.
            if( reviewTask != null )
                reviewTask.resizeReview();
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - replace the interactive order placement operation" );
        }
    }

    @Override
    public void reset()
    {
        // A failed or canceled operation is left as it is.
        if( (state == ContingentOrderState.FAILED)
            || (state == ContingentOrderState.CANCELED) )
            return;

        try
        {
            // The state is set before the review is closed, so if deactivate resumes and calls
            // execute, execute returns without placing the order.
            state = ContingentOrderState.CANCELED;
            logEventDetail( contingency, "canceled", context, entry, reason );

            InteractivePlaceOrder reviewTask = this.reviewTask;
            if( reviewTask != null )
                reviewTask.closeReview();
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - cancel the interactive order placement operation" );
        }
    }

    public void enableLogging()
    {
        loggingEnabled = true;
    }

    public void disableLogging()
    {
        loggingEnabled = false;
    }

    private void logEvent( OrderContingency contingency, String eventName )
    {
        // A null contingency, as in the failure branch of execute, logs nothing.
        if( !loggingEnabled
            || (contingency == null) )
            return;

        // The pooled builder is written out and recycled even if formatting fails partway, so a
        // partial line may be logged; a full line looks like "Contig: #<id>[<type>] - inter-place
        // #3 - executed".
        StringBuilder msg = StringBuilderPool.borrow();
        try
        {
            msg.append( "Contig: #" ).append( contingency.getContingencyId() ).append( "[" );
            msg.append( contingency.getOrderInfo().getOrderType() ).append( "] - inter-place #" ).append( id );
            msg.append( " - " ).append( eventName );
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - log the order placement operation" );
        }

        ContLogger.writeToStream( msg.toString() );
        StringBuilderPool.recycle( msg );
    }

    private void logEventDetail( OrderContingency contingency, String eventName, String context, MultiLegOrder orderEntry, String vendor )
    {
        if( !loggingEnabled
            || (contingency == null) )
            return;

        StringBuilder msg = StringBuilderPool.borrow();
        try
        {
            msg.append( "Contig: #" ).append( contingency.getContingencyId() ).append( "[" );
            msg.append( contingency.getOrderInfo().getOrderType() ).append( "] - inter-place #" ).append( id );
            msg.append( " - " ).append( eventName );
            msg.append( " - " );
            msg.append( "context: " ).append( context );
            msg.append( ", entry: " ).append( orderEntry ).append( ", reason: " ).append( vendor );
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - log the order placement operation" );
        }

        ContLogger.writeToStream( msg.toString() );
        StringBuilderPool.recycle( msg );
    }
}
