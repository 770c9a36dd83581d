package CVS.E.tracking;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import app.pricing.book.BookSide;

/**
 * One timed quote request keyed by contract and side; the side is held in the field named session.
 */
public class QuoteRequest
      extends LifecycleObject {

   /**
    * The contract associated with the quote request.
    */
   private Contract contract;

   /**
    * The side associated with the quote request.
    */
   private BookSide session;

   /**
    * The time at which the request was started.
    * This is set to zero by default.
    */
   private long startTime;

   /**
    * The time at which the request was ended.
    * This is set to zero by default.
    */
   private long endTime;

   /**
    * Creates a request for the given contract and side.
    */
   public QuoteRequest(Contract c, BookSide s) {
      contract = c;
      session = s;
   }

   /**
    * Does nothing if this request has already been released.
    */
   @Override
   public void release() {
      // Later release calls return early.
      boolean releaseDone = isReleased2();
      if (releaseDone) {
         return;
      }
      super.release();
   }

   /**
    * This method returns the contract associated with the
    * quote request.
    */
   public Contract getContract() {
      return contract;
   }

   /**
    * This method returns the side associated with
    * the quote request.
    */
   public BookSide getSession() {
      return session;
   }

   /**
    * This method marks the start time.
    */
   public void markStart() {
      startTime = System.currentTimeMillis();
   }

   /**
    * This method marks the end time.
    */
   public void markEnd() {
      // Calling again overwrites the end time.
      endTime = System.currentTimeMillis();
   }

   /**
    * This method is true if time end has been marked.
    */
   public boolean isDone() {
      // Finished once markEnd sets a positive end time.
      return endTime > 0;
   }

   /**
    * This method returns the elapsed time in milliseconds.
    * If the request has not ended, then duration is zero.
    */
   public long getDuration() {
      // 0 until ended; e.g. start 1000 and end 1250 give 250.
      return endTime == 0 ? 0 : endTime - startTime;
   }

}
