/*
 * Stores quotes by contract in a Hashtable and mirrors every key into a sorted key list. Lookups
 * go through the map, while ordered walks go through getQuoteKeys. putQuote, removeQuote and
 * clearQuotes change both structures together, and release clears the map and releases the key
 * list.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Implements <i>Quote Set</i> data set.
 */
public class QuoteCollection extends LifecycleObject {
   private Hashtable quoteMap;
   private QuoteKeyList quoteKeys;

   QuoteCollection() {
      quoteKeys = new QuoteKeyList(this);
      quoteMap = new Hashtable();
   }

   QuoteCollection(int size) {
      quoteKeys = new QuoteKeyList(this, size);
      quoteMap = new Hashtable(size);
   }

   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      quoteMap.clear();
      quoteKeys.release();
      super.release();
   }

   public QuoteKeyList getQuoteKeys() {
      return quoteKeys;
   }

   Iterator valuesIterator() {
      return quoteMap.values().iterator();
   }

   void putQuote(Contract instrument, ChartStudyBase qd) {
      // Null contracts or quotes are ignored, since Hashtable rejects null keys and values. In
      // that case neither structure changes.
      if (instrument == null || qd == null) {
         return;
      }
      quoteMap.put(instrument, qd);
      // Putting an existing contract replaces its map value and still calls addKey again.
      quoteKeys.addKey(instrument);
   }

   void putAllQuotes(QuoteCollection t) {
      // Copying into itself is skipped. Keys are read in the other collection's sorted order, and
      // a failure stops the copy partway, keeping the quotes already added.
      if (t == null || t == this) {
         return;
      }
      try {
         QuoteKeyList keys = t.getQuoteKeys();
         int i;
         Contract c;

         for (i = 0; i < keys.size(); i++) {
            c = keys.getKey(i);
            putQuote(c, t.getQuote(c));
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "INS - put quotes in set");
      }
   }

   public ChartStudyBase getQuote(Contract instrument) {
      return (ChartStudyBase) quoteMap.get(instrument);
   }

   ChartStudyBase removeQuote(Contract instrument) {
      ChartStudyBase ca = null;

      quoteKeys.removeKey(instrument);
      ca = (ChartStudyBase) quoteMap.remove(instrument);
      return ca;
   }

   void clearQuotes() {
      quoteMap.clear();
      quoteKeys.clearKeys();
   }
}
