package CVS.quotes;

import CVS.contract.FxContract;

/**
 * Handle to FX data, held by the DataSourceReferences class
 */
class CountedHandle extends BidAskQuote {
   /**
    * param contract fx contract
    */
   public CountedHandle(FxContract contract) {
      super(contract);
   }

   /**
    * param handle handle to copy
    */
   public CountedHandle(CountedHandle handle) {
      super(handle);
   }

   /**
    * Additional cleanup
    */
   @Override
   public void release() {
      // This guard lets a second release() return before reaching the superclass.
      if (isReleased2() == true)
         return;

      super.release();
   }

   /**
    * return copy of instance
    */
   @Override
   public Object clone() {
      // Builds a new instance through the copy constructor rather than Object.clone.
      return new CountedHandle(this);
   }
}
