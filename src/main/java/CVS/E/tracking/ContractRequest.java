package CVS.E.tracking;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import app.pricing.book.ConsumedPriceType;
import app.pricing.book.BookSide;

/**
 * One timed order request keyed by contract, side and price type, with a separate cancelled flag
 * that does not affect isDone.
 */
public class ContractRequest
      extends LifecycleObject {

   /**
    * The contract associated with the contract request.
    */
   private Contract contract;

   /**
    * The side associated with the contract request.
    */
   private BookSide details;

   /**
    * The price type associated with the contract request.
    */
   private ConsumedPriceType listener;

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
    * This flag is set to true when the request has been
    * cancelled.
    */
   private boolean cancelled;

   /**
    * Creates a request for the given contract, side and price type.
    */
   public ContractRequest(Contract c, BookSide o, ConsumedPriceType l) {
      contract = c;
      details = o;
      listener = l;
   }

   /**
    * Does nothing if this request has already been released.
    */
   @Override
   public void release() {
      // Repeated release calls do nothing after the first.
      boolean releaseDone = isReleased2();
      if (releaseDone) {
         return;
      }
      super.release();
   }

   /**
    * This method returns the contract associated with the
    * contract request.
    */
   public Contract getContract() {
      return contract;
   }

   /**
    * This method returns the side of the request.
    */
   public BookSide getDetails() {
      return details;
   }

   /**
    * This method returns the price type of the request.
    */
   public ConsumedPriceType getListener() {
      return listener;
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
      // A second call moves the end time, so the duration grows.
      endTime = System.currentTimeMillis();
   }

   /**
    * This method is true if time end has been marked.
    */
   public boolean isDone() {
      // A request counts as finished once markEnd has set a positive time; cancel alone never
      // finishes it.
      return endTime > 0;
   }

   /**
    * This method returns the elapsed time in milliseconds.
    * If the request has not ended, then duration is zero.
    */
   public long getDuration() {
      // e.g. start 1000 and end 1250 give 250. markStart should run first, since an unset start
      // counts as 0.
      return endTime == 0 ? 0 : endTime - startTime;
   }

   /**
    * This method flags the request as cancelled.
    */
   public void cancel() {
      cancelled = true;
   }

   /**
    * This method returns the cancel flag.
    */
   public boolean isCancelled() {
      return cancelled;
   }

}
