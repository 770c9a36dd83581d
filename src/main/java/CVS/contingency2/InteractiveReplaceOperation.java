/*
 * Holds one order cancel/replace that the operator must review before it is sent. activate marks
 * it SCHEDULED; deactivate moves it to REVIEWING, opens an InteractiveReplaceReview and, depending
 * on the outcome, sends the replacement through executeOrder or cancels it through
 * deleteContingency. Any path that leaves the state at REVIEWING or EXECUTING ends as FAILED.
 * chain lets a newer compatible operation take over the target, entry, reason and handler and
 * refreshes an open review. reset moves the operation to CANCELED and hides the review, and
 * CANCELED stops later review and execution.
 */
package CVS.contingency2;

import CVS.r.order.MultiLegOrder;
import CVS.contingency.ContLogger;
import CVS.contingency.ContingencyException;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.entry3.OrderResolver;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Interactive order replacement contingency. When triggered, the replacement is reviewed
 * by the operator before the cancel/replace is sent.
 */
class InteractiveReplaceOperation
  implements Contingency
{
  private int id;
  private ContingentOrderState state = ContingentOrderState.IDLE;
  private OrderContingency order;
  private String context;
  private AccountDescription contract;
  /**
   * Replaced by assureOrder with the newest replacing order before review and before execution, so
   * the cancel/replace aims at the current order in a replacement chain.
   */
  private CVSOrder target;
  private MultiLegOrder entry;
  private String reason;
  private PositionListener handler;
  /**
   * Set while deactivate is running the review, so chain and reset can reach the open review
   * through this field.
   */
  private InteractiveReplaceReview review;
  private boolean loggingEnabled;


  
  /**
   * Constructor captures the operation identity, the contingency, the account, the target
   * order and the replace entry to review interactively.
   */
  public InteractiveReplaceOperation(int id, OrderContingency order, String context, AccountDescription contract,
          CVSOrder target, MultiLegOrder entry, String reason, PositionListener handler)
  {
    this.id = id;
    this.order = order;
    // A null context becomes an empty string so isCompatibleWith can call context.equals without a
    // null check.
    this.context = context == null ? "" : context;
    this.contract = contract;
    this.target = target;
    this.entry = entry;
    this.reason = reason;
    this.handler = handler;
    this.loggingEnabled = true;
  }




  /**
   * Return the identifier assigned to this contingency operation.
   */
  public int getId()
  {
    return id;
  }



  /**
   * Return the current state.
   */
  public ContingentOrderState getState()
  {
    return state;
  }



  /**
   * Return the account description used for the replacement.
   */
  public AccountDescription getContract()
  {
    return contract;
  }



  /**
   * Return the order that is targeted by the cancel/replace.
   */
  public CVSOrder getTarget()
  {
    return target;
  }



  /**
   * Return the replace description that will be sent once the operation executes.
   */
  public MultiLegOrder getEntry()
  {
    return entry;
  }



  @Override
  public OrderContingency getDetails()
  {
    return order;
  }



  /**
   * Mark the operation canceled and notify the handler.
   */
  private void deleteContingency()
  {
    logEvent(order, "delete");
    state = ContingentOrderState.CANCELED;
    // The handler is read once so both notifications go to the same listener even if chain swaps
    // the field.
    PositionListener handler = this.handler;
    if (handler != null)
    {
      handler.onCanceled(context, contract, target, entry);
      handler.onLifecycleEvent();
    }
  }



  /**
   * Mark the operation scheduled.
   */
  @Override
  public void activate()
  {
    state = ContingentOrderState.SCHEDULED;
    logDetails(order, "scheduled", context, target, entry, reason);
  }



  /**
   * Review the replacement with the operator and act on the chosen outcome.
   */
  @Override
  public void deactivate()
  {
    // After a reset there is nothing to review, and the CANCELED state is kept.
    if (state == ContingentOrderState.CANCELED)
      return;
    state = ContingentOrderState.REVIEWING;
    logDetails(order, "reviewing", context, target, entry, reason);

    try
    {
      // The target is refreshed first so the review shows the order that is currently live.
      target = assureOrder(target);
      review = new InteractiveReplaceReview(this);
      // A DO_NOTHING outcome takes neither branch and leaves the state at REVIEWING.
      ReviewOutcome result = review.getReviewedOutcome();

      if (result == ReviewOutcome.REPLACE_ORDER)
        executeOrder(ContingencyMode.MANUAL);
      else if (result == ReviewOutcome.DELETE_CONTINGENCY)
        deleteContingency();

      review.release();
      review = null;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - interactive replace order operation review");
    }
    // Reached with REVIEWING when the operator dismissed the review or the review threw.
    // executeOrder and deleteContingency have already moved the state on, and a reset has set it
    // to CANCELED.
    if (state == ContingentOrderState.REVIEWING)
    {
      state = ContingentOrderState.FAILED;
      logEvent(order, "failed");
    }
  }



  /**
   * Refresh the target order and send the cancel/replace.
   */
  public void executeOrder(ContingencyMode mode)
  {
    // If reset ran while the review was open, a replace choice sends nothing.
    if (state == ContingentOrderState.CANCELED)
      return;
    state = ContingentOrderState.EXECUTING;
    // The order may have been replaced again during the review, so the newest replacing order is
    // looked up once more.
    target = assureOrder(target);
    logDetails(order, "executing", context, target, entry, reason);

    try
    {
      OrderContingency od = order;
      PositionListener handler = this.handler;
      try
      {
        if (handler != null)
          handler.onExecuting(context, contract, target, entry);
        OrderReplacedInfo info = null;

        if (od != null)
        {
          // MANUAL mode passes true as the replace flag, and every other mode passes false.
          boolean replace = mode == ContingencyMode.MANUAL ? true : false;
          info = od.cancelReplaceOrder(contract, target, entry, replace, reason);
          state = ContingentOrderState.EXECUTED;
          logEvent(od, "executed");
        }
        else
        {
          // Without a contingency nothing can be sent. logEvent returns early for a null
          // contingency, so this failure writes no log line.
          state = ContingentOrderState.FAILED;
          logEvent(od, "failed");
        }

        // The handler is notified even in the failed branch, in which case info is null.
        if (handler != null)
          handler.onReplaced(context, contract, target, entry, info);
      }
      catch (ContingencyException e)
      {
        // Only ContingencyException is handled here. Any other throwable goes to the outer catch,
        // and if it struck while the state was still EXECUTING, the check below marks the
        // operation FAILED.
        if (handler != null)
          handler.onException(context, contract, target, entry, e);
        state = ContingentOrderState.FAILED;
        logEvent(od, "exception");
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - interactive replace order operation");
    }
    if (state == ContingentOrderState.EXECUTING)
    {
      state = ContingentOrderState.FAILED;
      logEvent(order, "failed");
    }
  }



  /**
   * Return the top replacing order of the given order, or the given order if there is none.
   */
  private CVSOrder assureOrder(CVSOrder cvsorder)
  {
    // Defaults to the given order, so when no replacement exists or the lookup throws (including
    // on a null order or contingency), the given order comes back unchanged.
    CVSOrder target = cvsorder;

    try
    {
      CVSOrder replacement = OrderResolver.fetchTopReplacingOrder(order.getOrderBook(), cvsorder.getAccount(), cvsorder.getThisOrderId());
      if (replacement != null)
        target = replacement;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - interactive replace order operation - assure order");
    }
    return target;
  }



  /**
   * Determine whether another contingency replaces the same order in the same context.
   */
  @Override
  public boolean isCompatibleWith(Contingency contingency)
  {
    // Compatibility needs the same contingency and account instances (compared by identity), equal
    // context strings and equal non-null order ids on both targets. A null id never matches.
    if (contingency == null)
      return false;
    else if (!(contingency instanceof InteractiveReplaceOperation))
      return false;
    InteractiveReplaceOperation replace = (InteractiveReplaceOperation)contingency;
    if (order != replace.order)
      return false;
    else if (!context.equals(replace.context))
      return false;
    else if (contract != replace.contract)
      return false;
    else if (target == null || replace.target == null)
      return false;
    else if (target.getThisOrderId() == null || replace.target.getThisOrderId() == null)
      return false;
    return target.getThisOrderId().equals(replace.target.getThisOrderId());
  }



  /**
   * Determine if two contingencies are identical and therefore represent the same work.
   */
  @Override
  public boolean overlaps(Contingency contingency)
  {
    // A different instance overlaps only when it is compatible and both entries print the same
    // toString text. A null entry throws, the error is reported, and the result stays false.
    boolean overlap = false;
    if (contingency == this)
      overlap = true;
    else if (contingency == null)
      overlap = false;
    else if (!isCompatibleWith(contingency))
      overlap = false;
    else
      try
      {
        InteractiveReplaceOperation ir = (InteractiveReplaceOperation)contingency;
        if (entry.toString().equals(ir.entry.toString()))
          overlap = true;
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, getClass(), "CONT - are the two interactive operations the same?");
      }
    return overlap;
  }



  /**
   * Take over the entry of another compatible interactive replace operation.
   */
  @Override
  public void chain(Contingency contingency)
  {
    // Incompatible operations, self-chaining and canceled operations are ignored. The order,
    // context and contract are not copied because compatibility already requires them to match.
    if (!isCompatibleWith(contingency))
      return;
    if (contingency == this || state == ContingentOrderState.CANCELED)
      return;

    try
    {
      InteractiveReplaceOperation replace = (InteractiveReplaceOperation)contingency;
      logDetails(order, "replace with: #" + replace.getId(), replace.context, replace.target, replace.entry, replace.reason);
      PositionListener handler = this.handler;
      // The old request is reported as canceled to its own handler before the fields are swapped.
      // Later notifications go to the newer operation's handler, and log lines carry its id.
      if (handler != null)
        handler.onCanceled(context, contract, target, entry);
      id = replace.id;
      target = replace.target;
      entry = replace.entry;
      reason = replace.reason;
      this.handler = replace.handler;
      InteractiveReplaceReview review = this.review;
      // An open review is refreshed so it shows the taken-over entry. The state is left unchanged.
      if (review != null)
        review.refreshReview();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - replace the interactive order replacement operation");
    }
  }



  /**
   * Cancel the contingency.
   */
  @Override
  public void reset()
  {
    // Only FAILED and CANCELED make this a no-op, so an EXECUTED operation is still moved to
    // CANCELED.
    if (state == ContingentOrderState.FAILED || state == ContingentOrderState.CANCELED)
      return;

    try
    {
      // The state is set before the review is hidden. When deactivate's review returns, its final
      // check then keeps CANCELED instead of marking the operation FAILED.
      state = ContingentOrderState.CANCELED;
      logDetails(order, "canceled", context, target, entry, reason);
      InteractiveReplaceReview review = this.review;
      if (review != null)
        review.hideReview();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - cancel the interactive order replacement operation");
    }
  }



  /**
   * Enable logging of state transitions.
   */
  public void enableLogging()
  {
    // The flag gates both logEvent and logDetails and starts as true in the constructor.
    loggingEnabled = true;
  }



  /**
   * Disable logging for the contingency.
   */
  public void disableLogging()
  {
    loggingEnabled = false;
  }



  /**
   * Log the supplied event name.
   */
  private void logEvent(OrderContingency orderContingency, String type)
  {
    // Produces a line such as "Contig: #<contingency id>[<order type>] - inter-replace #<id> -
    // executed".
    if (!loggingEnabled || orderContingency == null)
      return;
    // If formatting throws partway, the partial text is still written and the pooled buffer is
    // still recycled.
    StringBuilder buffer = StringBuilderPool.borrow();

    try
    {
      buffer.append("Contig: #");
      buffer.append(orderContingency.getContingencyId());
      buffer.append("[");
      buffer.append(orderContingency.getOrderInfo().getOrderType());
      buffer.append("] - inter-replace #");
      buffer.append(id);
      buffer.append(" - ");
      buffer.append(type);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - log the order replacement operation");
    }
    ContLogger.writeToStream(buffer.toString());
    StringBuilderPool.recycle(buffer);
  }



  /**
   * Log the detailed context associated with an interactive replacement.
   */
  private void logDetails(OrderContingency orderContingency, String type, String context, CVSOrder order,
          MultiLegOrder entry, String source)
  {
    // Same prefix as logEvent, followed by the context, entry, order and reason. The order
    // parameter shadows the contingency field of the same name.
    if (!loggingEnabled || orderContingency == null)
      return;
    StringBuilder buffer = StringBuilderPool.borrow();

    try
    {
      buffer.append("Contig: #");
      buffer.append(orderContingency.getContingencyId());
      buffer.append("[");
      buffer.append(orderContingency.getOrderInfo().getOrderType());
      buffer.append("] - inter-replace #");
      buffer.append(id);
      buffer.append(" - ");
      buffer.append(type);
      buffer.append(" - context: ");
      buffer.append(context);
      buffer.append(", entry: ");
      buffer.append(entry);
      buffer.append(", order: ");
      buffer.append(order);
      buffer.append(", reason: ");
      buffer.append(source);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - log the order replacement operation");
    }
    ContLogger.writeToStream(buffer.toString());
    StringBuilderPool.recycle(buffer);
  }
}
