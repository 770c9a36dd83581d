/*
 * Connects a chart's quote subscriptions to a BacktestProvider. register subscribes through
 * getQuote, unregister looks the quote up with peek and hands it to setQuote to drop one
 * subscription, and snapshot only peeks. Each method reads the provider into a local, so a
 * concurrent release cannot clear it between the null check and the call. After release all of
 * them return null or do nothing.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.AlgoLogger;
import CVS.chart.provider.ContractSubscriptions;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

class ChartQuoteListener extends LifecycleObject implements ContractSubscriptions
   {
      private BacktestProvider         provider;
      private AlgoLogger               logger;


      public ChartQuoteListener(
         BacktestProvider  provider,
         AlgoLogger        logger)
         {
            this.provider  =  provider;
            this.logger    =  logger;
         }


      @Override
      public void release()
         {
            if (isReleased())
               return;

            provider =  null;
            logger   =  null;

            super.release();
         }


      @Override
      public QuoteModel register(Contract contract)
         {
            log("Chart Quote - register: " + contract);

            QuoteModel  cm    =  null;
            BacktestProvider  p =  provider;

            if (p != null)
               cm =  p.getQuote(contract);

            return cm;
         }


      @Override
      public void unregister(Contract contract)
         {
            log("Chart Quote - unregister: " + contract);

            BacktestProvider  p =  provider;

            if (p != null)
               {
                  QuoteModel  cm    =  p.peek(contract);

                  // For a contract with no cached provider nothing happens.
                  if (cm != null)
                     p.setQuote(cm);
               }
         }


      /*
         Returns the current quote for a contract. It does *NOT* subscribe to
         any updates for this contract.
      */
      @Override
      public QuoteModel snapshot(Contract contract)
         {
            log("Chart Quote - snapshot: " + contract);

            QuoteModel  cm    =  null;
            BacktestProvider  p =  provider;

            if (p != null)
               cm =  p.peek(contract);

            return cm;
         }

      /**
       * Both pause and resume have no effect on the backtest quotes.
       */
      @Override
      public void pauseUpdates(Contract contract)
         {
         }


      @Override
      public void resumeUpdates(Contract contract)
         {
         }


      private void log(String msg)
         {
            // Logging stops silently once release has cleared the logger.
            AlgoLogger logger =  this.logger;


            if (logger != null)
               logger.log(msg);
         }
   }
