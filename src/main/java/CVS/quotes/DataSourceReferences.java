package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.FxContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

/**
 * This class holds all the data source referenced needed
 * to process quotes and update to the system
 *  
 * It holds the data storage container, subscription, quote handle, depth counters
 */
class DataSourceReferences extends LifecycleObject {
   /** The contract */
   private FxContract source;
   
   /** The actual subscription */
   private QuoteSnapshot2 dataStore;

   /** The counted handle to all data from the source (external interface) */
   private CountedHandle handle;

   /** Trades depth reference counting */
   private int tradeDepth;
   
   /** BidAsk depth counting */
   private int bidAskDepth;
   
   
   /**
    * param source fx contract
    */
   public DataSourceReferences(FxContract source) {
      // Both depth counters start at zero. The data store and handle are owned here and released
      // together.
      this.source = source;
      this.dataStore = new QuoteSnapshot2(source);
      this.handle = new CountedHandle(source);
      this.tradeDepth = 0;
      this.bidAskDepth = 0;
   }


   /**
    * param other instance to copy
    */
   public DataSourceReferences(DataSourceReferences other) {
      // Only the data store and handle are duplicated. Depth counters restart at zero in the copy.
      this.source = other.source;
      this.dataStore = new QuoteSnapshot2(other.dataStore);
      this.handle = new CountedHandle(other.handle);
      this.tradeDepth = 0;
      this.bidAskDepth = 0;
   }


   /**
    * Additional cleanup
    */
   @Override
   public void release() {
      // Releases the owned store and handle before the superclass. A repeat call returns early.
      if (isReleased2() == true)
         return;

      this.dataStore.release();
      this.handle.release();

      super.release();
   }


   /**
    * return copy of instance
    */
   @Override
   public Object clone() {
      return new DataSourceReferences(this);
   }


   /**
    * The same object as getDataStore(), exposed as a MarketDepthFeed.
    */
   public MarketDepthFeed getSubscription() {
      return dataStore;
   }
   
   /**
    * return the data store
    */
   public QuoteSnapshot2 getDataStore() {
      return this.dataStore;
   }


   /**
    * Increments the trade depth
    */
   public void incrementTradeDepth() {
      int oldTradeDepth = this.tradeDepth;
      // The result is at least 1. At Integer.MAX_VALUE the sum wraps negative and the count
      // becomes 1.
      this.tradeDepth = Math.max(1, this.tradeDepth + 1);
      logDepthChange(oldTradeDepth, bidAskDepth);
   }


   /**
    * Decrements the trade depth
    */
   public void decrementTradeDepth() {
      int oldTradeDepth = this.tradeDepth;
      // Never drops below zero. Extra decrements at 0 keep 0 and still log.
      this.tradeDepth = Math.max(0, this.tradeDepth - 1);
      logDepthChange(oldTradeDepth, bidAskDepth);
   }


   /**
    * Returns trade depth
    */
   public int getTradeDepth() {
      return this.tradeDepth;
   }

   
   public ObservableDataSet getSourceView() {
      return this.handle;
   }
   
   
   public CountedHandle getHandle() {
      return this.handle;
   }


   /**
    * Increments the bid/ask depth
    */
   public void incrementBidAskDepth() {
      int oldBidAskDepth = this.bidAskDepth;
      // Same floor as the trade counter: at least 1 after an increment.
      this.bidAskDepth = Math.max(1, this.bidAskDepth + 1);
      logDepthChange(tradeDepth, oldBidAskDepth);
   }


   /**
    * Decrements the bid/ask depth
    */
   public void decrementBidAskDepth() {
      int oldBidAskDepth = this.bidAskDepth;
      // Never drops below zero.
      this.bidAskDepth = Math.max(0, this.bidAskDepth - 1);
      logDepthChange(tradeDepth, oldBidAskDepth);
   }


   /**
    * Returns bid/ask depth
    */
   public int getBidAskDepth() {
      return this.bidAskDepth;
   }
   
   /**
    * Prints the depth change
    */
   private void logDepthChange(int previousTrade, int previousBidAsk) {
      // Only the changed counter gets a sign. For example, trade depth going 1 to 2 with bid/ask 0
      // logs "(+TD=2, BA=0)".
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("[..........]FX-CVS-DS: ");
      builder.append(source);
      builder.append(" (");
      if (previousTrade < tradeDepth)
         builder.append('+');
      else if (previousTrade > tradeDepth)
         builder.append('-');
      builder.append("TD=");
      builder.append(tradeDepth);
      
      builder.append(", ");
      
      if (previousBidAsk < bidAskDepth)
         builder.append('+');
      else if (previousBidAsk > bidAskDepth)
         builder.append('-');
      builder.append("BA=");
      builder.append(bidAskDepth);
      
      builder.append(')');

      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
   }
}
