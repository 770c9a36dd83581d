/*
 * Keeps one QuoteProvider per contract name and hands them out to charts and price tracking in a
 * backtest. getQuote creates or reuses the provider and subscribes it, and setQuote unsubscribes
 * it and drops it once getLevelCount reports zero. peek looks one up without subscribing, so
 * callers pair getQuote with setQuote. Each new provider is also added to a CompositeSignal
 * exposed by getRegistry. createChart builds charts whose data source routes quote requests back
 * here through a ChartQuoteListener, and releaseChart releases those helpers.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.algo.ProgressSource;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartBase;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.DataSourceType;
import CVS.chart.ModeFlags;
import CVS.chart.ProviderSource;
import CVS.chart.provider.ChartsDataSource;
import CVS.chart.provider.ContractSubscriptions;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import java.util.Hashtable;

public class BacktestProvider extends LifecycleObject implements TradingGateway
   {
      private AlgoLogger            logger;
      private BacktestParams        settings;
      /**
       * Maps contract name to QuoteProvider; every access happens under the lock on this.
       */
      private Hashtable             chartsByKey;
      /**
       * Holds the same QuoteProvider objects as chartsByKey, added in getQuote and removed in
       * setQuote.
       */
      private CompositeSignal       chartOrder;
      private CompositeListener     store;


      public BacktestProvider(AlgoLogger logger)
         {
            this.logger =  logger;

            chartsByKey =  new Hashtable(1);
            chartOrder  =  new CompositeSignal();
            store       =  new CompositeListener();
         }


      public void setSettings(BacktestParams settings)
         {
            this.settings  =  settings;
         }


      @Override
      public synchronized void release()
         {
            if (isReleased())
               return;

            store.release();
            chartOrder.release();

            chartsByKey.clear();

            settings =  null;
            logger   =  null;

            super.release();
         }


      @Override
      public synchronized QuoteModel getQuote(Contract contract)
         {
            QuoteProvider  quote =  null;

            if (!isReleased())
               {
                  // Keyed by contract name, so two Contract objects with the same name share one
                  // provider.
                  String         key   =  contract.getName();

                  quote =  (QuoteProvider)chartsByKey.get(key);

                  if (quote == null)
                     {
                        quote =  new QuoteProvider(contract, settings, logger);

                        chartsByKey.put(key, quote);

                        this.chartOrder.addSignal(quote);
                     }

                  // Subscribes on every call, for a new or a reused provider alike; setQuote
                  // undoes one subscription at a time.
                  quote.subscribe();
               }

            // Returns null once released.
            return quote;
         }


      /**
       * Same lookup as getQuote but never creates or subscribes; returns null for an unknown
       * contract or after release.
       */
      public synchronized QuoteModel peek(Contract contract)
         {
            QuoteProvider  quote =  null;

            if (!isReleased())
               {
                  String         key   =  contract.getName();

                  quote =  (QuoteProvider)chartsByKey.get(key);
               }

            return quote;
         }


      @Override
      public synchronized void setQuote(QuoteModel quote)
         {
            // Anything other than a QuoteProvider is ignored.
            if (quote instanceof QuoteProvider)
               {
                  QuoteProvider  qp =  (QuoteProvider)quote;

                  qp.unsubscribe();

                  // The provider is released and removed from both the map and the signal set only
                  // when getLevelCount reaches zero; until then it stays shared.
                  if (qp.getLevelCount() == 0)
                     {
                        qp.release();

                        Contract       contract  =  quote.getUnderlying();
                        String         key       =  contract.getName();

                        this.chartsByKey.remove(key);

                        this.chartOrder.removeSignal(qp);
                     }
               }
         }


      /**
       * Returns the cached provider's getCurrentTime value, or 0 when the contract has no provider
       * or this object is released.
       */
      public synchronized long getSubscriberCount(Contract contract)
         {
            long  count =  0;

            if (!isReleased())
               {
                  String         key   =  contract.getName();
                  QuoteProvider  quote =  (QuoteProvider)chartsByKey.get(key);

                  if (quote != null)
                     count =  quote.getCurrentTime();
               }

            return count;
         }


      @Override
      public AbstractChart createChart(
         ChartDescriptor   descriptor)
         {
            if (descriptor == null)
               return null;

            // The chart's data source is of provider type and names Backtest as its provider. It
            // uses a ChartQuoteListener for quote subscriptions and a ChartRequestHandler for its
            // descriptor.
            DataSource2       ds =  new DataSource2();

            ds.setType(DataSourceType.PROVIDER);

            ProviderSource pds   =  ds.getProviderSource();

            pds.setProvider("Backtest");
            pds.setOptions(new ChartQuoteListener(this, logger));
            pds.setDescriptor(new ChartRequestHandler(settings, logger));

            ModeFlags      modes =  ModeFlags.none();

            return ChartFactory.getInstance().createChart(descriptor, ds, modes, new ChartSettings2());
         }


      @Override
      public void releaseChart(
         AbstractChart chart)
         {
            if (chart == null)
               return;

            ChartRequestHandler     chd   =  null;
            ChartQuoteListener      cql   =  null;

            // Only a ChartBase exposes them; other charts are just marked done.
            if (chart instanceof ChartBase)
               {
                  ChartBase  sc    =  (ChartBase)chart;
                  ChartsDataSource  stl   =  sc.getLineStyle();

                  if (stl instanceof ChartRequestHandler)
                     {
                        ChartRequestHandler r =  (ChartRequestHandler)stl;

                        chd   =  r;
                     }

                  ContractSubscriptions csl   =  sc.getSeriesStyle();

                  if (csl instanceof ChartQuoteListener)
                     {
                        ChartQuoteListener r =  (ChartQuoteListener)csl;

                        cql   =  r;
                     }
               }

            // The chart is marked done before its helpers are released, whether or not any helpers
            // were found.
            chart.markDone();

            if (chd != null)
               {
                  chd.release();
               }

            if (cql != null)
               {
                  cql.release();
               }
         }


      @Override
      public void start()
         {
            // start and stop copy the providers under the lock and then call each one outside it,
            // so those calls do not hold this object's monitor.
            ObjectList  quotes =  null;

            synchronized (this)
               {
                  quotes   =  new ObjectList(chartsByKey.size());

                  quotes.addAll(chartsByKey.values().iterator());
               }

            for (int i = 0; i < quotes.size(); i++)
               {
                  QuoteProvider  cm    =  (QuoteProvider)quotes.get(i);

                  cm.initKeyMappings();
               }

            quotes.release();
         }


      @Override
      public void stop()
         {
            ObjectList  quotes =  null;

            synchronized (this)
               {
                  quotes   =  new ObjectList(chartsByKey.size());

                  quotes.addAll(chartsByKey.values().iterator());
               }

            for (int i = 0; i < quotes.size(); i++)
               {
                  QuoteProvider  cm    =  (QuoteProvider)quotes.get(i);

                  cm.initSizeMapping();
               }

            quotes.release();
         }


      /**
       * Exposes the CompositeSignal that holds every live QuoteProvider.
       */
      public ProgressSource getRegistry()
         {
            return chartOrder;
         }


      /**
       * Returns the cached provider's getTradeId value, or 0 when none is cached or after release.
       */
      @Override
      public synchronized long getLatencyMicros(Contract contract)
         {
            long  difference  =  0;

            if (!isReleased())
               {
                  String         key   =  contract.getName();
                  QuoteProvider  quote =  (QuoteProvider)chartsByKey.get(key);

                  if (quote != null)
                     difference  =  quote.getTradeId();
               }

            return difference;
         }


      @Override
      public TradingListener getListener()
         {
            // The CompositeListener that is released together with this provider.
            return store;
         }
   }
