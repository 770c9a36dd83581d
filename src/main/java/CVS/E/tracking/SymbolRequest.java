package CVS.E.tracking;

import CVS.LifecycleObject;
import app.pricing.book.BookSnapshot;

/**
 * One timed request for a BookSnapshot; it has no cancelled flag, only start and end times.
 */
public class SymbolRequest
      extends LifecycleObject {

   /**
    * The symbol associated with the request.
    */
   private BookSnapshot symbol;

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
    * Creates a request for the given symbol.
    */
   public SymbolRequest(BookSnapshot s) {
      symbol = s;
   }

   /**
    * Does nothing if this request has already been released.
    */
   @Override
   public void release() {
      boolean releaseDone = isReleased2();
      if (releaseDone) {
         return;
      }
      super.release();
   }

   /**
    * This method returns the symbol of the request.
    */
   public BookSnapshot getSymbol() {
      return symbol;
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
      // Calling again moves the end time forward.
      endTime = System.currentTimeMillis();
   }

   /**
    * This method is true if time end has been marked.
    */
   public boolean isDone() {
      // Finished once markEnd has set a positive end time.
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
