/*
 * Pairs a contract with a quote object and a quote data set, both built or copied by subclasses
 * through four abstract hooks that the constructors call. Two counters track trade and bid/ask
 * usage, and each change prints a console line with the new counts. release releases both owned
 * objects before the base class, and does nothing once already released.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

/**
 * Quote and corresponding data set.
 */
public abstract class AbstractDataSetPair extends LifecycleObject {
   private Contract instrument;
   private AbstractQuote quotes;
   private AbstractQuoteDataSet dataSet;
   private int tradeCount, bidAskCount;

   public AbstractDataSetPair(Contract instrument) {
      this.instrument = instrument;
      // These hooks run inside the constructor, so subclass field initializers have not run yet
      // when createQuotes and createDataSet are called.
      quotes = createQuotes(instrument);
      dataSet = createDataSet(instrument);
      tradeCount = 0;
      bidAskCount = 0;
   }

   public AbstractDataSetPair(AbstractDataSetPair t) {
      instrument = t.instrument;
      quotes = copyQuotes(t.quotes);
      dataSet = copyDataSet(t.dataSet);
      // A copy takes the copied quotes and data set but starts both counters at zero, so it begins
      // with no users.
      tradeCount = 0;
      bidAskCount = 0;
   }

   abstract AbstractQuote createQuotes(Contract instrument);

   abstract AbstractQuoteDataSet createDataSet(Contract instrument);

   abstract AbstractQuote copyQuotes(AbstractQuote t);

   abstract AbstractQuoteDataSet copyDataSet(AbstractQuoteDataSet t);

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }
      quotes.release();
      dataSet.release();
      super.release();
   }

   @Override
   public abstract Object clone();

   public MarketDepthFeed getQuoteSource() {
      return quotes;
   }

   public AbstractQuote getQuotes() {
      return quotes;
   }

   public void incrementTradeCount() {
      int count = tradeCount;
      // Math.max keeps the count at 1 or more after an increment: from Integer.MAX_VALUE, adding 1
      // wraps to Integer.MIN_VALUE and the max turns it into 1.
      tradeCount = Math.max(1, tradeCount + 1);
      notifyCountChange(count, bidAskCount);
   }

   public void decrementTradeCount() {
      int count = tradeCount;
      // The count stops at zero. Decrementing from 0 leaves 0, and the log line then shows no sign
      // for TD.
      tradeCount = Math.max(0, tradeCount - 1);
      notifyCountChange(count, bidAskCount);
   }

   public int getTradeCount() {
      return tradeCount;
   }

   public ObservableDataSet getDataSetView() {
      return dataSet;
   }

   public AbstractQuoteDataSet getDataSet() {
      return dataSet;
   }

   public void incrementBidAskCount() {
      int count = bidAskCount;
      bidAskCount = Math.max(1, bidAskCount + 1);
      notifyCountChange(tradeCount, count);
   }

   public void decrementBidAskCount() {
      int count = bidAskCount;
      bidAskCount = Math.max(0, bidAskCount - 1);
      notifyCountChange(tradeCount, count);
   }

   public int getBidAskCount() {
      return bidAskCount;
   }

   /**
    * Compares the old counts passed in with the current fields. For example, trades going from 2
    * to 3 with bid/ask at 0 prints "(+TD=3, BA=0)". The builder is borrowed from a pool and
    * recycled after printing, so it must not be held past this method.
    */
   private void notifyCountChange(int oldTradeCount, int oldBidAskCount) {
      StringBuilder b = StringBuilderPool.borrow();
      b.append("[..........]INS-CVS-DS: ").append(instrument).append(" (");
      if (oldTradeCount < tradeCount) {
         b.append('+');
      } else if (oldTradeCount > tradeCount) {
         b.append('-');
      }
      b.append("TD=").append(tradeCount).append(", ");
      if (oldBidAskCount < bidAskCount) {
         b.append('+');
      } else if (oldBidAskCount > bidAskCount) {
         b.append('-');
      }
      b.append("BA=").append(bidAskCount).append(')');
      ConsoleLogger.println(b.toString());
      StringBuilderPool.recycle(b);
   }
}
