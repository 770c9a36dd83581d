/*
 * Collects timing data on MM price computations into a RequestTracker between start() and stop(),
 * then writes a summary to the debug log. Callers reach the one shared instance through
 * getInstance() and report book snapshots, consumed-book requests and no-book requests through the
 * add and remove notifications, each of which forwards to the current tracker. Notifications that
 * arrive before start(), after stop() or once the tracker is released are dropped. stop() detaches
 * the tracker first, then stops its timing, prints the report and releases it.
 */
package CVS.test;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.E.tracking.ContractRequest;
import CVS.E.tracking.QuoteRequest;
import CVS.E.tracking.RequestTracker;
import CVS.E.tracking.SymbolRequest;
import app.pricing.book.BookSide;
import app.pricing.book.BookSnapshot;
import app.pricing.book.ConsumedPriceType;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Monitor MM price computation.
 */
public class MMComputationMonitor {

  /**
   * Volatile so the double-checked test in getInstance() sees a fully built instance without
   * taking the lock on every call.
   */
  private static volatile MMComputationMonitor instance = null;

  public static MMComputationMonitor getInstance() {

    // The unlocked check is the fast path; the second check inside the lock stops two threads that
    // both saw null from each building an instance.
    if (instance == null) {
      synchronized (MMComputationMonitor.class) {
        if (instance == null)
          instance = new MMComputationMonitor();
      }
    }

    return instance;
  }

  /**
   * Null when no analysis is running. Each notification copies it into a local once, so a
   * concurrent stop() setting it to null cannot cause a null dereference between the check and the
   * call.
   */
  private RequestTracker collector;

  /**
   * Creates a new instance of MMComputationMonitor.
   */
  private MMComputationMonitor() {
  }

  /**
   * Start the MM price computation analysis.
   */
  public void start() {
    // A new tracker for each run, so a report covers only events since this start().
    collector = new RequestTracker();
    collector.startTiming();
  }

  /**
   * Stop the MM price computation analysis and print a report to the debug log.
   */
  public void stop() {

    RequestTracker c = collector;
    // Cleared before the tracker is stopped, so notifications racing with stop() find null and
    // skip instead of adding to a tracker that is being reported on.
    collector = null;

    if (c != null) {
      c.stopTiming();
      printReport(c);
      // Released only after printReport, which still reads the tracker's request lists.
      c.release();
    }
  }

  /**
   * Notification that a book snapshot was added.
   */
  public void addEvent(BookSnapshot book) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    c.addSymbolRequest(book);
  }

  /**
   * Notification that a book snapshot is about to be removed.
   */
  public void removeEvent(BookSnapshot book) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    c.cancelSymbolRequest(book);
  }

  /**
   * Notification that a new request has been submitted for the consumed book.
   */
  public void addWeightedEvent(
    Contract contract,
    BookSide bookSide,
    ConsumedPriceType weighted) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    c.addOrderRequest(contract, bookSide, weighted);
  }

  /**
   * Notification that a request for the consumed book is about to be removed.
   */
  public void removeWeightedEvent(
    Contract contract,
    BookSide bookSide,
    ConsumedPriceType weighted) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    c.cancelOrderRequest(contract, bookSide, weighted);
  }

  /**
   * Notification of an estimated computation for the specified contract and side.
   */
  public void addEstimatedEvent(
    Contract contract,
    BookSide bookSide,
    BookSnapshot book) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    // Unlike the other notifications, this one adds nothing; it cancels the existing consumed-book
    // requests for this contract and side.
    c.cancelOrdersFor(contract, bookSide);
  }

  /**
   * Notification that a new request is about to be submitted when there's no
   * book available.
   */
  public void addBookEvent(Contract contract, BookSide bookSide) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    c.addQuoteRequest(contract, bookSide);
  }

  /**
   * Notification that a request made when there's no book available is about
   * to be removed.
   */
  public void removeBookEvent(Contract contract, BookSide bookSide) {

    RequestTracker c = collector;

    if (c == null || c.isReleased2())
      return;
    
    c.cancelQuoteRequest(contract, bookSide);
  }

  /**
   * Print the report to the debug log.
   */
  private void printReport(RequestTracker c) {

    if (c.getDuration() < 1000) {
      // don't print reports if it all took less than 1 second
      return;
    }

    // The builder comes from a shared pool and goes back to it once its text has been copied out
    // below.
    StringBuilder sb = StringBuilderPool.borrow();
    try {
      sb.append("OPC - MM prices computation report:\n");
      sb.append("--------------------------------------------------------\n");
      sb.append("Computations that took a long time:\n");

      // Sum of all snapshot computation durations; for example, snapshots of 50, 150 and 300 ms
      // give 500 ms, and only the 150 and 300 ms ones are listed as slow.
      long duration = 0;
      ObjectListView symbolRequests = c.getSymbolRequests();
      // Each list is walked while holding the lock of its backing list, so size() and get() stay
      // consistent with any thread that changes the list under that same lock.
      synchronized (symbolRequests.getList()) {
        for (int i = 0; i < symbolRequests.size(); i++) {
          SymbolRequest r = (SymbolRequest)symbolRequests.get(i);
          duration += r.getDuration();
          if (r.getDuration() > 100) {
            sb.append(" >>>>> ");
            sb.append(r.getSymbol().getInstrument().getName());
            sb.append(": ");
            sb.append(r.getDuration());
            sb.append("ms\n");
          }
        }
      }

      ObjectListView quoteRequests = c.getQuoteRequests();
      sb.append('\n');
      sb.append("Computations when there's no book available: ");
      sb.append(quoteRequests.size());
      sb.append('\n');

      synchronized (quoteRequests.getList()) {
        for (int i = 0; i < quoteRequests.size(); i++) {
          QuoteRequest r = (QuoteRequest)quoteRequests.get(i);
          sb.append(" >>>>> ");
          sb.append(r.getContract());
          sb.append(", ");
          sb.append(r.getSession());
          sb.append(": ");
          sb.append(r.getDuration());
          sb.append("ms\n");
        }
      }

      ObjectListView orderRequests = c.getOrderRequests();
      sb.append('\n');
      sb.append("Computations when the book has been consumed: ");
      sb.append(orderRequests.size());
      sb.append('\n');

      // weighted counts WEIGHTED_AVERAGE requests and cancelledCount the cancelled ones among
      // them; computedCount counts ESTIMATED requests; slowCount counts any request over 100 ms,
      // whatever its type.
      int slowCount = 0, weighted = 0, cancelledCount = 0, computedCount = 0;
      synchronized (orderRequests.getList()) {
        for (int i = 0; i < orderRequests.size(); i++) {
          ContractRequest r = (ContractRequest)orderRequests.get(i);
          if (r.getListener() == ConsumedPriceType.WEIGHTED_AVERAGE) {
            weighted++;
            if (r.isCancelled())
              cancelledCount++;
          }
          else if (r.getListener() == ConsumedPriceType.ESTIMATED) {
            computedCount++;
          }

          if (r.getDuration() > 100) {
            slowCount++;
            sb.append(" >>>>> ");
            sb.append(r.getContract());
            sb.append(", ");
            sb.append(r.getDetails());
            sb.append(": ");
            sb.append(r.getDuration());
            sb.append("ms\n");
          }
        }
      }

      sb.append('\n');
      sb.append("Nr computations      : ");
      sb.append(symbolRequests.size());
      sb.append('\n');
      sb.append("Weigted averages     : ");
      sb.append(weighted);
      sb.append('\n');
      sb.append("Failures             : ");
      sb.append(cancelledCount);
      sb.append('\n');
      sb.append("Estimated            : ");
      sb.append(computedCount);
      // Cancelled weighted averages are shown again beside the estimated count; for example, 3
      // estimated and 2 cancelled print "Estimated : 3 (+ 2)".
      if (cancelledCount > 0) {
        sb.append(" (+ ");
        sb.append(cancelledCount);
        sb.append(')');
      }
      sb.append('\n');
      sb.append("Time Consuming       : ");
      sb.append(slowCount);
      sb.append(" / ");
      sb.append(orderRequests.size());
      sb.append('\n');
      sb.append("Computations duration: ");
      sb.append(duration);
      sb.append("ms");
      sb.append('\n');
      sb.append("The overall duration : ");
      sb.append(c.getDuration());
      sb.append("ms");
      sb.append('\n');
      sb.append("--------------------------------------------------------");
      sb.append('\n');
    }
    catch (Throwable t) {
      // A failure is reported but does not stop the logging below, so whatever was appended before
      // it still reaches the debug log.
      ErrorReporter.report(t, getClass(), "MM - build the report");
    }

    // The text is taken before recycling, so the logged string no longer depends on the pooled
    // builder.
    String text = sb.toString();
    StringBuilderPool.recycle(sb);
    DebugLogger.log(text);
    DebugLogger.flushLog();
  }
}
