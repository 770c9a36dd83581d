package CVS.chart2;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.OptionType;
import CVS.G.greeks.OptionGreeks;
import CVS.quotes.QuoteModel;
import CVS.ui.options.OptionsView;
import CVS.ui.options.StrikesTableModel;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/*
   Data for single chart

   * data is read async
   * updates are received async
   *
   * it can be used as a data source for an OptionChartView
   *

*/

class OptionsChartData extends LifecycleObject {

   // owner options view
   private OptionsView chartModel;

   // option type (put or call)
   private OptionType optionType;

   // data type (price, volatility, etc..)
   private DataType dataType;

   // series data.
   // ChartEntry objects, one for each strike.
   // updated async with an async task
   private ObjectList series;


   // price format
   // this is used for labels.
   private char priceFormat;

   // updater
   private ChartDataUpdater updater;

   // listeners
   // listeners are informed when the series has been populated
   private ObjectList listeners;

   /**
    * Init is queued on the "OPT" context, so the series stays empty and the updater idle until
    * that task runs.
    */
   public OptionsChartData(OptionsView chartModel, OptionType optionType, DataType dataType)
   {
      // save state
      this.chartModel = chartModel;
      this.optionType = optionType;
      this.dataType = dataType;
      // A blank char means the format is not known yet. Populate sets it from the first strike
      // that yields one and never changes it afterwards.
      this.priceFormat = ' ';

      // internal
      series = new ObjectList();
      listeners = new ObjectList(1);

      // start updater
      updater = new ChartDataUpdater(this);

      // trigger init
      scheduleInit();
   }

   /**
    * The updater is released first, so no new refresh is scheduled. A refresh already queued exits
    * at populate's isReleased check.
    */
   @Override
   public void release()
   {
      // check
      if (isReleased()) return;

      // updater
      updater.release();

      // listener
      listeners.release();

      // series
      series.release();

      // common work
      super.release();
   }

   /*
    * Init
    */

   void scheduleInit()
   {
      // add task to the option context
      ContextRegistry.getOrCreateInstance().getContext("OPT").addTask(new ChartDataInitTask(this));
   }

   /**
    * Populates before starting the updater, so model updates only ever trigger refreshes of data
    * that already exists.
    */
   final void init()
   {
      // load current data
      populate();

      // start updater
      updater.start();
   }

   /*
    * Populate
    */

   void scheduleRefresh()
   {
      // add task to the option context
      ContextRegistry.getOrCreateInstance().getContext("OPT").addTask(new ChartDataPopulateTask(this));
   }

   /**
    * The series is cleared first, so an early return for a missing model, strikes model or strike
    * list leaves it empty and skips notifying listeners. A caught exception still notifies them.
    */
   final void populate()
   {
      // check
      if (isReleased()) return;

      // go!
      try {
       synchronized (series) {

         // clear current data
         series.clear();

         // check base set
         if (chartModel == null) return;

         // check model
         StrikesTableModel model = chartModel.getStrikesModel();
         if (model == null) return;

         // check strikes are loaded
         ObjectListView strikes = model.getQuotes();
         if (strikes == null) return;

         // option type
         boolean isPut = (optionType == OptionType.PUT);

         // iterate on strikes and load the required data
         synchronized (strikes.getList()) {
            // Iterates under the strike list's lock, adding exactly one entry per strike so that
            // series indexes match strike rows.
            for (int i=0; i<strikes.size() ; i++)
            {
               // get strike
               ContractCode strike = (ContractCode)strikes.get(i);

               // get quote
               QuoteModel quote = model.getOrder(strike,isPut);

               // get greeks
               OptionGreeks greeks = model.getGreeks(strike,isPut);

               // create chart point
               ChartEntry entry = createPoint(strike,quote,greeks);

               // add to series
               series.add(entry);

               // update price format
               if (priceFormat == ' ')
                  priceFormat = priceFormatOf(quote,greeks);
            }
         }

       }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - populate");
      }

      // raise changed event
      notifyListeners();
   }

   /**
    * A missing quote or greeks, or a failure, yields NaN. The entry is still created so positions
    * stay aligned with strikes.
    */
   private ChartEntry createPoint(ContractCode strike, QuoteModel quote, OptionGreeks greeks)
   {
      // value for entry
      double value = Double.NaN;

      // go!
      try {

         // select value based on data type
         if (dataType == DataType.PRICE)
         {
            // Trading quotes read "ls", others "st". A value that is not a number falls back to
            // "ps".
            if (quote != null)
            {
               // get price
               if (quote.isTrading())
                  value = quote.getValueFor("ls");
               else
                  value = quote.getValueFor("st");

               // check price is a number, use the previous close if not
               if (!quote.isNumber(value))
                  value = quote.getValueFor("ps");
            }
         }
         else if (dataType == DataType.VOLUME)
         {
            // The rounded long is stored as a double like every other value.
            if (quote != null)
               value = quote.getRoundedLong("vl");
         }
         else if (dataType == DataType.VOLATILITY)
         {
            // Scaled by 100, so 0.25 becomes 25.0.
            if (greeks != null)
               value = greeks.getVolatility()*100.0;
         }
         else if (dataType == DataType.DELTA)
         {
            if (greeks != null)
               value = greeks.getDelta();
         }
         else if (dataType == DataType.GAMMA)
         {
            if (greeks != null)
               value = greeks.getGamma();
         }
         else if (dataType == DataType.THETA)
         {
            if (greeks != null)
               value = greeks.getTheta();
         }
         else if (dataType == DataType.RHO)
         {
            if (greeks != null)
               value = greeks.getRho();
         }
         else if (dataType == DataType.VEGA)
         {
            if (greeks != null)
               value = greeks.getVega();
         }

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - init");
      }

      // create entry
      return new ChartEntry(strike,value);
   }

   /**
    * Prices use the quote's own format char, volume '0', volatility '2' and every greek '4'. A
    * price with no quote returns blank, so the next strike is tried.
    */
   private char priceFormatOf(QuoteModel quote, OptionGreeks greeks)
   {
      // price format
      char priceFormat = ' ';

      // go!
      try {

         // compute based on type
         if (dataType == DataType.PRICE)
         {
            if (quote != null)
               priceFormat = quote.getFormatChar();
         }
         else if (dataType == DataType.VOLUME)
         {
            priceFormat = '0';
         }
         else if (dataType == DataType.VOLATILITY)
         {
            priceFormat = '2';
         }
         else
         {
            priceFormat = '4';
         }

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - pfi");
      }

      // return resultant price format
      return priceFormat;
   }

   // get-set

   public OptionsView getChartModel()
   {
      return chartModel;
   }

   public OptionType getOptionType()
   {
      return optionType;
   }

   public DataType getDataType()
   {
      return dataType;
   }

   public ObjectListView getSeries()
   {
      return series.getView();
   }

   public char getPriceFormat()
   {
      return priceFormat;
   }

   /**
    * Returns -1 when there is no strikes model or the lookup fails, including when no chart model
    * was given.
    */
   public int getCenterBarIndex()
   {
      // go!
      try {

         // get strikes model
         StrikesTableModel strikesModel = chartModel.getStrikesModel();
         if (strikesModel == null) return -1;

         // get atm
         return strikesModel.getAtmRow();

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - center bar index");
      }

      // failed
      return -1;
   }

   // listeners

   public void addListener(ChartDataListener listener)
   {
      listeners.add(listener);
   }

   public void removeListener(ChartDataListener listener)
   {
      listeners.removeIdentity(listener);
   }

   /**
    * All listeners share one catch, so a failing listener stops notification of the ones after it.
    */
   private void notifyListeners()
   {
      try {

         // iterate and notify

         for (int i=0; i<listeners.size() ; i++)
         {
            ChartDataListener l = (ChartDataListener) listeners.get(i);
            l.onChartDataChanged(this);
         }

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - notify");
      }
   }

}
