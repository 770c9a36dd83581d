/*
 * Writes a strategy's lifecycle and order events to StrategyLog, each as one text entry that
 * starts with "Strategy[symbol]". Construction logs a creation entry listing the strategy's
 * parameters and sizing settings, and release logs a release entry before dropping the strategy
 * reference; once that reference is gone every method returns without logging. Each method borrows
 * a StringBuilder from StringBuilderPool, builds its text inside a try block, reports any
 * Throwable to ErrorReporter, then logs whatever text was built and hands the builder back. Detail
 * lines come from the appendField overloads as indented "name: value" lines.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaker.orders.MessageListener;
import CVS.marketmaker.orders.TriggerSource;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Implements MessageListener through log(String), so other code can route free text into the same
 * per-strategy log.
 */
class StrategyLogger extends LifecycleObject implements MessageListener
{
  // ==================================================================
  // Fields
  // ==================================================================
  private Strategy strategyRef;

  // ==================================================================
  // Constructor
  // ==================================================================
  public StrategyLogger(Strategy strategy)
  {
    // The reference must be stored before logCreated runs, because logCreated returns early on
    // null; a null strategy therefore produces no creation entry.
    strategyRef = strategy;

    // ---------------------------------------------------
    // Log the creation.
    // ---------------------------------------------------
    logCreated();
  }

  // ==================================================================
  // Releasable
  // ==================================================================
  @Override
  public void release()
  {
    // ---------------------------------------------------
    // Verify if released
    // ---------------------------------------------------
    if(isReleased2()) return;

    // ---------------------------------------------------
    // Log the release.
    // ---------------------------------------------------
    logReleased();

    // ------------------------------------------
    // Release object.
    // ------------------------------------------
    strategyRef = null;
    // Order matters: logReleased needs strategyRef and returns early once it is null, so the
    // release entry is written first, then the reference is cleared, then the base release runs.
    super.release();
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void appendField(final String name, final Object value, final StringBuilder builder)
  {
    // Each entry starts a new line with a dotted leader, then "name: value"; a null value prints
    // as the text null through StringBuilder.append(Object).
    builder.append("\n......................  ");
    builder.append(name);
    builder.append(": ");
    builder.append(value);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void appendField(final String name, final double value, final StringBuilder builder)
  {
    // Picked at compile time from the argument's static type; getVolume() lands here.
    builder.append("\n......................  ");
    builder.append(name);
    builder.append(": ");
    builder.append(value);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void appendField(final String name, final int value, final StringBuilder builder)
  {
    // The int settings such as getBidRange and getBidStep land here.
    builder.append("\n......................  ");
    builder.append(name);
    builder.append(": ");
    builder.append(value);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void appendField(final String name, final boolean value, final StringBuilder builder)
  {
    // Booleans print as ON or OFF instead of true or false.
    builder.append("\n......................  ");
    builder.append(name);
    builder.append(": ");
    if(value) builder.append("ON");
    else builder.append("OFF");
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void logCreated()
  {
    // Reads the field once so the null check and later use see the same reference; after release
    // the field is null and nothing is written.
    Strategy strategy = strategyRef;
    if(strategy == null) return;

    // The builder is pooled and must be returned through recycle once its text has been turned
    // into a String.
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // getSizing supplies the StrategyDescriptor whose settings fill the second half of the
      // entry.
      StrategyDescriptor descriptor = params.getSizing();
      builder.append("Strategy[").append(params.getSymbol()).append("] created");

      // -----------------------------------------------------
      // Fill strategy parameters.
      // -----------------------------------------------------
      appendField("ID", params.getSymbol(), builder);
      appendField("NM", params.getVenue(), builder);
      appendField("TP", params.getAccount(), builder);
      appendField("PV", params.getCurrency(), builder);
      appendField("AC", params.getLabel(), builder);
      appendField("QC", params.getBidQuote(), builder);
      appendField("XC", params.getAskQuote(), builder);
      // The four rule entries go through formatPriceType, so they print that formatting rather
      // than the raw rule object.
      appendField("XP", PriceTypeUtil.formatPriceType(params.getEntryRule()), builder);
      appendField("YC", params.getLastQuote(), builder);
      appendField("YP", PriceTypeUtil.formatPriceType(params.getExitRule()), builder);
      appendField("ZC", params.getHighQuote(), builder);
      appendField("ZP", PriceTypeUtil.formatPriceType(params.getStopRule()), builder);
      appendField("WC", params.getLowQuote(), builder);
      appendField("WP", PriceTypeUtil.formatPriceType(params.getTargetRule()), builder);

      appendField("BF", descriptor.getBidFormula(), builder);
      appendField("AF", descriptor.getAskFormula(), builder);
      appendField("BO", descriptor.getBidRange(), builder);
      appendField("AO", descriptor.getBidStep(), builder);

      // BM, AM, BD and AD print "-" when their flag is off and a number only when it is on; with
      // isBidOn() false the line reads "BM: -".
      if(descriptor.isBidOn()) appendField("BM", descriptor.getBidTicks(), builder);
      else appendField("BM", "-", builder);

      if(descriptor.isAskOn()) appendField("AM", descriptor.getAskTicks(), builder);
      else appendField("AM", "-", builder);

      // ST goes through the Object overload and shows the QuoteMode's toString; ST and VL print
      // regardless of any flag.
      appendField("ST", descriptor.getSide(), builder);
      appendField("VL", descriptor.getVolume(), builder);

      if(descriptor.isBidDelayed()) appendField("BD", descriptor.getAskStep(), builder);
      else appendField("BD", "-", builder);

      if(descriptor.isAskDelayed()) appendField("AD", descriptor.getAskRange(), builder);
      else appendField("AD", "-", builder);

      appendField("MS", descriptor.getLimits().getBids(), builder);
      appendField("MR", descriptor.getLimits().getAsks(), builder);

      // SC uses the boolean overload and reads ON or OFF; SCTZ is the zone's ID string.
      appendField("SC", descriptor.getSessions().isEnabled(), builder);
      appendField("SCTZ", descriptor.getSessions().getTimeZone().getID(), builder);

      // Walks every Weekday constant in declaration order; a day with no window or a disabled
      // window adds no lines.
      for(int i = 0, count = Weekday.values().length; i < count; ++i)
      {
        Weekday day = Weekday.values()[i];
        // For a day whose short name is "mon", keys become SCMONFH, SCMONFM and SCMONFS for the
        // start and SCMONTH, SCMONTM and SCMONTS for the end.
        String prefix = "SC" + day.getShortName().toUpperCase();

        final TimeWindow timeWindow = descriptor.getSessions().getWindow(day);
        if(timeWindow != null && timeWindow.isEnabled())
        {
          appendField(prefix + "FH", timeWindow.getStartHour(), builder);
          appendField(prefix + "FM", timeWindow.getStartMinute(), builder);
          appendField(prefix + "FS", timeWindow.getStartSecond(), builder);

          appendField(prefix + "TH", timeWindow.getEndHour(), builder);
          appendField(prefix + "TM", timeWindow.getEndMinute(), builder);
          appendField(prefix + "TS", timeWindow.getEndSecond(), builder);
        }
      }
    }
    catch(Throwable ex)
    {
      // A failure midway is only reported; the text built so far is still logged below, so a
      // creation entry can end early.
      ErrorReporter.report(ex, getClass(), "MM - log - strategy created");
    }

    // Logging and recycling sit after the catch so they run whether or not building the text
    // succeeded.
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void logReleased()
  {
    // Called from release() while strategyRef is still set, which is what lets the release line be
    // written.
    Strategy strategy = strategyRef;
    if(strategy == null) return;

    StringBuilder builder = StringBuilderPool.borrow();
    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] released");
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy released");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  private void appendPrices(final QuoteSnapshot quote, final StringBuilder builder)
  {
    // Appends eight PriceType prices followed by four SizeType sizes in a fixed order, shared by
    // the suspend, resume and terminate entries so they can be compared line by line.
    appendField("CBD", quote.getPrice(PriceType.CALCULATED_BID), builder);
    appendField("CAK", quote.getPrice(PriceType.CALCULATED_ASK), builder);
    appendField("QBD", quote.getPrice(PriceType.QUOTE_BID), builder);
    appendField("QAK", quote.getPrice(PriceType.QUOTE_ASK), builder);
    appendField("MIN", quote.getPrice(PriceType.RANGE_MIN), builder);
    appendField("MAX", quote.getPrice(PriceType.RANGE_MAX), builder);
    appendField("OBD", quote.getPrice(PriceType.ORDER_BID), builder);
    appendField("OAK", quote.getPrice(PriceType.ORDER_ASK), builder);
    appendField("OBS", quote.getSize(SizeType.ORDER_BID_SIZE), builder);
    appendField("OAS", quote.getSize(SizeType.ORDER_ASK_SIZE), builder);
    appendField("FBS", quote.getSize(SizeType.FILLED_BID_SIZE), builder);
    appendField("FAS", quote.getSize(SizeType.FILLED_ASK_SIZE), builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logSuspended(final FailureResult failure, final QuoteSnapshot quote)
  {
    // A null quote makes appendPrices throw; the failure is reported and the header already in the
    // builder is still logged.
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] suspended: ").append(failure);
      // Prices come after the header, so a failure inside appendPrices keeps the header and any
      // price lines already added.
      appendPrices(quote, builder);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy suspended");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logResumed(final QuoteSnapshot quote)
  {
    // Same layout as logSuspended, without a failure part.
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] resumed");
      appendPrices(quote, builder);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy resumed");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logTerminatedWithError(final FailureResult failure, final QuoteSnapshot quote)
  {
    // Shares the "terminated: " header with logTerminatedSuccess; only the appended result text
    // tells an error from a success in the log.
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] terminated: ").append(failure);
      appendPrices(quote, builder);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy terminated error");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logTerminatedSuccess(final SuccessResult success, final QuoteSnapshot quote)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // A null success prints as null through append(Object) rather than failing.
      builder.append("Strategy[").append(params.getSymbol()).append("] terminated: ").append(success);
      appendPrices(quote, builder);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy terminated success");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logStatusChange(final EngineState oldStatus, final EngineState newStatus)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // Both states go through formatState and are joined as "old -> new", e.g. "Strategy[S]
      // status: <old> -> <new>".
      builder.append("Strategy[").append(params.getSymbol()).append("] status: ").append(PriceTypeUtil.formatState(oldStatus)).append(" -> ").append(PriceTypeUtil.formatState(newStatus));
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy status changed");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logPlacingOrder(final MultiLegOrder order)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // Unlike the cancel and replace entries, which print only an order id, this one appends the
      // whole MultiLegOrder text.
      builder.append("Strategy[").append(params.getSymbol()).append("] placing order: ").append(order);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy placing order");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logReplacingOrder(final CVSOrder oldOrder, final MultiLegOrder newOrder)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // The old order is identified by "#" and its id, the replacement by its full text:
      // "replacing order: #42 with: <order>".
      builder.append("Strategy[").append(params.getSymbol()).append("] replacing order: #").append(oldOrder.getThisOrderId()).append(" with: ").append(newOrder);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy placing order");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logCancelingOrder(final CVSOrder order)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // A null order throws on getThisOrderId; the failure is reported and the header is still
      // logged.
      builder.append("Strategy[").append(params.getSymbol()).append("] canceling order: #").append(order.getThisOrderId());
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy canceling order");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logOrderPlaced(final PriceSide side, final CVSOrder order, final ActionResult result)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] order placed: ");
      // A null order is left out, giving "order placed: , <result>"; the result is appended in
      // every case.
      if(order != null) builder.append(order);
      builder.append(", ");
      builder.append(result);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy order placed");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logOrderReplaced(final PriceSide side, final CVSOrder oldOrder, final CVSOrder newOrder, final ActionResult result)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] order replaced: ");
      // Each order is shown only as "#id" and skipped when null, e.g. "order replaced: #7 with:
      // #8, <result>".
      if(oldOrder != null) builder.append("#").append(oldOrder.getThisOrderId());
      builder.append(" with: ");
      if(newOrder != null) builder.append("#").append(newOrder.getThisOrderId());
      builder.append(", ");
      builder.append(result);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy order replaced");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logOrderCanceled(final PriceSide side, final CVSOrder order, final ActionResult result)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      builder.append("Strategy[").append(params.getSymbol()).append("] order canceled: ");
      if(order != null) builder.append(order);
      builder.append(", ");
      // The result is appended even when the order is null, so the outcome of the cancel is always
      // recorded.
      builder.append(result);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy order canceled");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logOrderChanged(final CVSOrder order, final TriggerSource source)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // Order and trigger source print through append(Object), so a null one shows as null instead
      // of throwing.
      builder.append("Strategy[").append(params.getSymbol()).append("] order changed: ").append(order).append(", source: ").append(source);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy orders changed");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  public void logOrderFilled(final CVSOrder order, final FilledOrder filled, final TriggerSource source)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;
    StringBuilder builder = StringBuilderPool.borrow();

    try
    {
      StrategyParams params = strategy.getDescriptor();
      // The fill record sits between the order and the source; each part prints through its
      // toString, with null shown as null.
      builder.append("Strategy[").append(params.getSymbol()).append("] order filled: ").append(order).append(", ").append(filled).append(", source: ").append(source);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy orders filled");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }

  // ==================================================================
  // Implementation
  // ==================================================================
  @Override
  public void log(final String message)
  {
    Strategy strategy = strategyRef;
    if(strategy == null) return;

    StringBuilder builder = StringBuilderPool.borrow();
    try
    {
      StrategyParams params = strategy.getDescriptor();
      // Free text gets the same "Strategy[symbol] " prefix and goes to StrategyLog unchanged.
      builder.append("Strategy[").append(params.getSymbol()).append("] ").append(message);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - log - strategy message");
    }
    StrategyLog.log(builder.toString());
    StringBuilderPool.recycle(builder);
  }
}
