package CVS.E.tracking;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import app.pricing.book.BookSnapshot;
import app.pricing.book.ConsumedPriceType;
import app.pricing.book.BookSide;

/**
 * Keeps three lists of timed requests plus an overall start and end time. Requests are matched by
 * reference, not by equality, and this class never removes entries from the lists.
 */
public class RequestTracker
      extends LifecycleObject {

   /**
    * The time at which timing was started.
    * This is set to zero by default.
    */
   private long startTime;

   /**
    * The time at which timing was stopped.
    * This is set to zero by default.
    */
   private long endTime;

   /**
    * The list of tracked symbol requests.
    */
   private ObjectList symbolRequests = new ObjectList();

   /**
    * The list of tracked quote requests.
    */
   private ObjectList quoteRequests = new ObjectList();

   /**
    * The list of tracked order requests.
    */
   private ObjectList orderRequests = new ObjectList();

   /**
    * Releases the tracked request lists.
    * Does nothing if this tracker has already been released.
    */
   @Override
   public void release() {
      // Repeat calls return here, so the lists are released at most once through this method.
      boolean releaseDone = isReleased2();
      if (releaseDone) {
         return;
      }

      // Each list releases its own requests before the tracker itself is released.
      orderRequests.release();
      quoteRequests.release();
      symbolRequests.release();

      super.release();
   }

   /**
    * This method marks the start time.
    */
   public void startTiming() {
      startTime = System.currentTimeMillis();
   }

   /**
    * This method marks the end time.
    */
   public void stopTiming() {
      endTime = System.currentTimeMillis();
   }

   /**
    * This method returns the elapsed time in milliseconds.
    * If timing has not been stopped, then duration is zero.
    */
   public long getDuration() {
      // An unstopped tracker reports 0; e.g. start 1000 and end 1250 give 250. Calling stopTiming
      // again moves the end.
      return endTime == 0 ? 0 : endTime - startTime;
   }

   /**
    * This method records a new symbol request and marks its start.
    */
   public void addSymbolRequest(BookSnapshot symbol) {
      // markStart runs before the request joins the list, so a listed request always has a start
      // time.
      SymbolRequest symbolRequest = new SymbolRequest(symbol);
      symbolRequest.markStart();
      symbolRequests.add(symbolRequest);
   }

   /**
    * This method marks the end of the most recent unfinished
    * request for the given symbol.
    */
   public void cancelSymbolRequest(BookSnapshot symbol) {
      SymbolRequest symbolRequest = null;
      synchronized (symbolRequests) {
         // Scanning from the end finds the newest unfinished match, so with two open requests for
         // one symbol the later one is ended first.
         for (int i = symbolRequests.size() - 1; i >= 0; i--) {
            SymbolRequest s = (SymbolRequest) symbolRequests.get(i);
            // Compared with ==, so only the same BookSnapshot instance matches.
            if (s.getSymbol() == symbol && !s.isDone()) {
               symbolRequest = s;
               break;
            }
         }
      }
      // markEnd runs outside the lock; with no match the call does nothing.
      if (symbolRequest != null) {
         symbolRequest.markEnd();
      }
   }

   /**
    * This method returns a view of the tracked symbol requests.
    */
   public ObjectListView getSymbolRequests() {
      return symbolRequests.getView();
   }

   /**
    * This method records a new quote request and marks its start.
    */
   public void addQuoteRequest(Contract c, BookSide side) {
      QuoteRequest quoteRequest = new QuoteRequest(c, side);
      quoteRequest.markStart();
      quoteRequests.add(quoteRequest);
   }

   /**
    * This method marks the end of the most recent unfinished
    * quote request for the given contract and side.
    */
   public void cancelQuoteRequest(Contract c, BookSide side) {
      QuoteRequest quoteRequest = null;
      synchronized (quoteRequests) {
         for (int i = quoteRequests.size() - 1; i >= 0; i--) {
            QuoteRequest q = (QuoteRequest) quoteRequests.get(i);
            // Both contract and side must be the same instances.
            if (!q.isDone() && q.getContract() == c && q.getSession() == side) {
               quoteRequest = q;
               break;
            }
         }
      }
      if (quoteRequest != null) {
         quoteRequest.markEnd();
      }
   }

   /**
    * This method returns a view of the tracked quote requests.
    */
   public ObjectListView getQuoteRequests() {
      return quoteRequests.getView();
   }

   /**
    * This method records a new order request and marks its start.
    */
   public void addOrderRequest(Contract c, BookSide o, ConsumedPriceType l) {
      ContractRequest orderRequest = new ContractRequest(c, o, l);
      orderRequest.markStart();
      orderRequests.add(orderRequest);
   }

   /**
    * This method marks the end of the most recent unfinished
    * order request for the given contract, side and price type.
    */
   public void cancelOrderRequest(Contract c, BookSide o, ConsumedPriceType l) {
      ContractRequest orderRequest = null;
      synchronized (orderRequests) {
         for (int i = orderRequests.size() - 1; i >= 0; i--) {
            ContractRequest r = (ContractRequest) orderRequests.get(i);
            // Contract, side and price type must all match by reference.
            if (!r.isDone() && r.getContract() == c && r.getDetails() == o && r.getListener() == l) {
               orderRequest = r;
               break;
            }
         }
      }
      if (orderRequest != null) {
         orderRequest.markEnd();
      }
   }

   /**
    * This method flags the most recent unfinished order request
    * for the given contract and side as cancelled.
    */
   public void cancelOrdersFor(Contract c, BookSide o) {
      // Ignores the price type, so it picks the newest unfinished order for the contract and side
      // whatever its type.
      ContractRequest orderRequest = null;
      synchronized (orderRequests) {
         for (int i = orderRequests.size() - 1; i >= 0; i--) {
            ContractRequest r = (ContractRequest) orderRequests.get(i);
            if (!r.isDone() && r.getContract() == c && r.getDetails() == o) {
               orderRequest = r;
               break;
            }
         }
      }
      if (orderRequest != null) {
         // cancel() leaves the end time unset, so the request still counts as unfinished and a
         // later call with the same arguments finds it again.
         orderRequest.cancel();
      }
   }

   /**
    * This method returns a view of the tracked order requests.
    */
   public ObjectListView getOrderRequests() {
      return orderRequests.getView();
   }

}
