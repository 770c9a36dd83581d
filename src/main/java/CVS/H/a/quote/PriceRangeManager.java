/*
 * Keeps per-contract price ranges for the fill simulator, fed by quote updates. Each contract,
 * keyed by its toString, has a collecting range in priceRanges and a snapshot in rangesByKey.
 * updateRange extends the collecting range as the PriceRangeListener reports changes, and getRange
 * returns the snapshot. refresh copies each collecting range that has a price into its snapshot
 * and empties it, so a step sees the prices since the previous refresh. workingCharts holds the
 * QuoteProvider taken from the BacktestProvider for each contract, with the listener attached
 * until release detaches it and hands the quote back.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

class PriceRangeManager extends LifecycleObject
   {
      private AlgoLogger      logger;
      private BacktestProvider  provider;
      /**
       * Collecting ranges, guarded by the registry's own monitor. That is the same lock its
       * synchronized methods use, so a held block makes a lookup and its update one step.
       */
      private ObjectRegistry  priceRanges;
      /**
       * Snapshot ranges read by the fill simulator; each has a collecting partner in priceRanges
       * under the same key.
       */
      private ObjectRegistry  rangesByKey;
      private ObjectRegistry  workingCharts;
      private PriceRangeListener listener;

      public PriceRangeManager(AlgoLogger logger)
         {
            this.logger =  logger;
         }


      public void init(
         BacktestParams settings,
         BacktestProvider  provider)
         {
            this.provider   =  provider;

            priceRanges    =  new ObjectRegistry();
            rangesByKey    =  new ObjectRegistry();
            workingCharts  =  new ObjectRegistry();
            listener       =  new PriceRangeListener(this);
         }


      @Override
      public void release()
         {
            if (isReleased())
               return;

            synchronized (workingCharts)
               {
                  if (workingCharts.size() > 0)
                     {
                        ObjectListView cl =  workingCharts.getOrderedValues();

                        for (QuoteProvider quote : (Iterable<QuoteProvider>)cl)
                           {
                              // Each quote loses the listener and is passed to setQuote, undoing
                              // the subscription taken when it was added.
                              quote.removeListener(listener);

                              provider.setQuote(quote);
                           }
                     }

                  workingCharts.release();
               }

            priceRanges.release();
            rangesByKey.release();

            provider =  null;
            logger   =  null;

            super.release();
         }


      /*
         Copies the collected price ranges into the cached ones and resets
         the collected ones.
      */
      public void refresh()
         {
            synchronized (priceRanges)
               {
                  if (priceRanges.size() > 0)
                     {
                        ObjectListView cl =  priceRanges.getOrderedValues();

                        for (PriceRange range : (Iterable<PriceRange>)cl)
                           {
                              // Empty collecting ranges are skipped, so a contract with no new
                              // prices keeps its previous snapshot. The snapshot lookup cannot
                              // miss, because getRange adds both entries together under this lock.
                              if (range.hasPrice())
                                 {
                                    PriceRange myRange = (PriceRange)rangesByKey.get(range.getInstrument().toString());

                                    myRange.copyFrom(range);

                                    range.reset();
                                 }
                           }
                     }
               }
         }


      public PriceRange getRange(Contract contract)
         {
            PriceRange  range =  (PriceRange)rangesByKey.get(contract.toString());

            // On the first request for a contract, the collecting range is seeded from the quote's
            // current values and the snapshot starts as a copy of it.
            if (range == null)
               {
                  synchronized (priceRanges)
                     {
                        PriceRange  buffer   =  createRange(contract);

                        priceRanges.put(contract.toString(), buffer);

                        range =  new PriceRange(contract);

                        range.copyFrom(buffer);

                        rangesByKey.put(contract.toString(), range);
                     }
               }

            // Every call also applies the quote's current value to the snapshot, so the returned
            // range includes the latest price even between refreshes.
            range =  fillRange(contract, range);

            return range;
         }


      private PriceRange createRange(Contract contract)
         {
            QuoteProvider  cp =  null;

            synchronized (workingCharts)
               {
                  cp =  (QuoteProvider)workingCharts.get(contract.toString());

                  if (cp == null)
                     {
                        // The first time a contract is used, its quote is taken from the provider,
                        // which subscribes it, and the listener is attached.
                        cp =  (QuoteProvider)provider.getQuote(contract);

                        cp.addListener(listener);

                        workingCharts.put(contract.toString(), cp);
                     }
               }

            PriceRange  range =  new PriceRange(contract);

            // When isTrading is false the st and stts values are used and the range is flagged;
            // otherwise the ls and lsts values are used. The trade id serves as the sequence.
            boolean  used  =  !cp.isTrading();

            if (used)
               {
                  double   value =  cp.getValueFor("st");
                  long     time  =  cp.getTimestamp("stts");

                  range.update(cp.getTradeId(), value, time, used);
               }
             else
               {
                  double   value =  cp.getValueFor("ls");
                  long     time  =  cp.getTimestamp("lsts");

                  range.update(cp.getTradeId(), value, time, used);
               }

            return range;
         }


      private PriceRange fillRange(Contract contract, PriceRange range)
         {
            QuoteProvider   cp =  null;

            synchronized (workingCharts)
               {
                  cp =  (QuoteProvider)workingCharts.get(contract.toString());

                  if (cp == null)
                     {
                        cp =  (QuoteProvider)provider.getQuote(contract);

                        cp.addListener(listener);

                        workingCharts.put(contract.toString(), cp);
                     }
               }

            boolean  used  =  !cp.isTrading();

            if (used)
               {
                  double   value =  cp.getValueFor("st");
                  long     time  =  cp.getTimestamp("stts");

                  range.update(cp.getTradeId(), value, time, used);
               }
             else
               {
                  double   value =  cp.getValueFor("ls");
                  long     time  =  cp.getTimestamp("lsts");

                  range.update(cp.getTradeId(), value, time, used);
               }

            return range;
         }


      public long getCountFor(Contract contract)
         {
            return provider.getSubscriberCount(contract);
         }


      public long getSecondCountFor(Contract contract)
         {
            return provider.getLatencyMicros(contract);
         }


      void updateRange(
         QuoteProvider  quote,
         ObjectListView changes)
         {
            // Changes that touch neither ls nor st are ignored.
            if ((changes.indexOf("ls") < 0) &&
                  (changes.indexOf("st") < 0))
               return;

            synchronized (priceRanges)
               {
                  PriceRange  range =  (PriceRange)priceRanges.get(quote.getUnderlying().toString());

                  // Quotes for a contract that getRange has not yet requested have no collecting
                  // range and are ignored.
                  if (range != null)
                     {
                        boolean  used  =  !quote.isTrading();

                        if (used)
                           {
                              double   value =  quote.getValueFor("st");
                              long     time  =  quote.getTimestamp("stts");

                              range.update(quote.getTradeId(), value, time, used);
                           }
                         else
                           {
                              double   value =  quote.getValueFor("ls");
                              long     time  =  quote.getTimestamp("lsts");

                              range.update(quote.getTradeId(), value, time, used);
                           }
                     }
               }
         }
   }
