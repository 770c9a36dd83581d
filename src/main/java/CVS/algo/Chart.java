package CVS.algo;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesCollection;
import CVS.collections.ObjectList;
import CVS.H.a.quote.TradingGateway;
import CVS.H.a.quote.TradingListener;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import qst.trading.bridge.EChartUpdate;
import qst.trading.bridge.ECrossType;
import qst.trading.bridge.EQuoteTimestamp;
import qst.trading.bridge.IBar;
import qst.trading.bridge.IChart;
import qst.trading.bridge.IIndicator;
import qst.trading.bridge.IInstrument;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;
import qst.trading.bridge.Resolution;

/**
 * Mirrors the gateway's chart series as a local list of PriceBar objects. Series changes are
 * wrapped into ChartUpdateTask actions on the action queue. The local list changes only when such
 * a task is dispatched, plus the initial load.
 */
public class Chart extends LifecycleObject implements IChart
{
   private ITradingId tradingId; //for logging purposes
   private ITradingAlgo tradingAlgo;//notifies about bars received for chart
   private InstrumentAdapter instrument;
   private Resolution resolution;
   private AbstractChart series;
   private ObjectList indicators;
   private BarSeriesListener seriesListener;
   private TradingGateway tradingGateway;
   private ActionQueue actionQueue;
   private ObjectList bars;
   private IndicatorComponents indicatorComponents;
   private boolean notificationsEnabled;
   private CrossEventTracker crossTracker;


   /// Creates a chart for the instrument and resolution. Loads the bars already held by the gateway's chart series
   /// and listens for further changes of that series.
   public Chart(ITradingId tradingId,
                ITradingAlgo tradingAlgo,
                InstrumentAdapter instrument,
                Resolution resolution,
                SetupParams setupParams,
                TradingGateway tradingGateway,
                ActionQueue actionQueue)
   {
      this.tradingId = tradingId;
      this.tradingAlgo = tradingAlgo;
      this.instrument = instrument;
      this.tradingGateway = tradingGateway;
      this.actionQueue = actionQueue;
      this.resolution = resolution;
      this.bars = new ObjectList();
      this.indicatorComponents = new IndicatorComponents();
      this.indicators = new ObjectList(1);
      this.notificationsEnabled = false;
      this.crossTracker = new CrossEventTracker(setupParams);
      
      // The series resolution is read from setupParams, not from the resolution argument; the
      // argument is used only for toString and resolution().
      series = null;
      //create chart series for subscribed data 
      if (tradingGateway != null)
         series = tradingGateway.createChart(setupParams.getResolution());

      //load the bars already held by the chart series
      if (series != null)
         loadBars(series);

      //listen for dynamically received bar data to be added to existing chart
      if (series != null)
      {
         //listen for any added or removed bars in this dynamic chart data instance
         seriesListener = new BarSeriesListener(this);
         // The listener is registered after the initial load, so bars already in the series are
         // not also delivered as events.
         series.addModule(seriesListener);
      }
   }

   /// Removes the series listener, hands the series back to the gateway and releases the owned resources.
   @Override
   public void release()
   {
      // Release is idempotent; a second call returns here.
      if (isReleased2())
         return;

      if (series != null)
      {
         // The listener is detached before the series goes back to the gateway, so no further
         // series callbacks reach this chart.
         series.removeModule(seriesListener);

         TradingGateway currentTradingGateway = tradingGateway;
         if (currentTradingGateway != null)
            currentTradingGateway.releaseChart(series);
         series = null;
      }
      crossTracker.release();
      indicators.release();
      indicatorComponents.release();
      bars.release();
      // With these fields null, the fire and dispatch methods return early, so a released chart
      // neither queues nor delivers events.
      tradingGateway = null;
      actionQueue = null;
      tradingAlgo = null;
      super.release();
   }
      
   /** Returns a string that represents the value of this object, consisting of instrument and resolution. */
   @Override
   public String toString()
   {
      //build a description for the instrument and resolution
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("Chart(");
      builder.append(instrument);
      builder.append(", "); 

      // Resolution types not listed add nothing, leaving "Chart(X, )". Example: a range of 5 gives
      // "Chart(X, 5Minutes)" and a range of 1 gives "Chart(X, 1Minute)".
      switch (resolution.type())
      {
         case MINUTELY: 
            builder.append(resolution.range()); 
            if (resolution.range() == 1) builder.append("Minute"); else builder.append("Minutes");
            break;
         case DAILY: builder.append("Daily"); break;
         case WEEKLY: builder.append("Weekly"); break;
         case MONTHLY: builder.append("Monthly"); break;
         case QUARTERLY: builder.append("Quarterly"); break;
         case YEARLY: builder.append("Yearly"); break;
      }
      builder.append(")");
      String result = builder.toString();
      // The builder goes back to the pool only after its content has been copied into result; it
      // must not be used after recycling.
      StringBuilderPool.recycle(builder);
      return result;
   }

   /** Returns the instrument for this chart. */
   public IInstrument instrument() {return instrument;}

   /** Returns the resolution for this chart. */
   public Resolution resolution() {return resolution;}

   @Override
   public IBar barAt(int index)
   {
      return (IBar)bars.get(index);
   }

   @Override
   public int nrBars() {return bars.size();}

   /// Loads all the stored data from the series into the chart.
   private void loadBars(AbstractChart chart)
   {   
      SeriesCollection points = chart.getBars();

      int size = points.size();
      for (int i = 0; i < size; i++)
      {  
         CVS.chart.PriceBar chartPriceBar = points.get(i);
         // Bars with a NaN last price are skipped. Local indices therefore stay contiguous from 0
         // but can differ from the series positions.
         if (!Double.isNaN(chartPriceBar.last))
         {
            PriceBar priceBar = new PriceBar(chartPriceBar, indicatorComponents);
            priceBar.setIndex(bars.size());
            bars.add(priceBar);
         }
      }
   }
   
   /// Fires the price bar update event to the chart observers.
   void fireBarUpdate(EChartUpdate update, CVS.chart.PriceBar priceBar)
   {
      // Events raised while notifications are disabled are dropped, not buffered for later.
      if (!notificationsEnabled)
         return;
      
      // Each field is read once into a local, so the null check and the later use see the same
      // reference.
      ITradingAlgo currentTradingAlgo = tradingAlgo;
      ActionQueue currentActionQueue = actionQueue;
      if (currentTradingAlgo == null || currentActionQueue == null)
         return;
      
      //synthesize bar event (copy bars) for dispatching one bar when the bar is updated
      IBar[] bars = new IBar[]{new PriceBar(priceBar, indicatorComponents)};
      
      log("post UPDATE chart");
      
      //notify listeners
      long latency = tradingGateway == null ? 0 : tradingGateway.getLatencyMicros(instrument.getWrapped());
      ChartUpdateTask updateEvent = new ChartUpdateTask(this, update, bars, latency);
      
      // The gateway listener sees an update three times: onPositionAdded when it is queued,
      // onPositionChanged when it is dispatched, and onPositionRemoved through
      // notifyListenerUpdate.
      TradingListener listener = (tradingGateway == null ? null : tradingGateway.getListener());
      if (listener != null)
         listener.onPositionAdded(updateEvent);
      
      currentActionQueue.enqueue(updateEvent);
   }
   
   /// Fires the price bars update event to the chart observers.
   void fireBarsUpdate(EChartUpdate update, Vector priceBars)
   {
      if (!notificationsEnabled)
         return;

      ITradingAlgo currentTradingAlgo = tradingAlgo;
      ActionQueue currentActionQueue = actionQueue;
      if (currentTradingAlgo == null || currentActionQueue == null)
         return;
      
      //synthesize bar event (copy bars) for dispatching the updated bars
      IBar[] bars = new IBar[priceBars.size()];
      for (int i=0; i<priceBars.size(); i++)
      {
         CVS.chart.PriceBar chartPriceBar = (CVS.chart.PriceBar)priceBars.elementAt(i);
         bars[i] = new PriceBar(chartPriceBar, indicatorComponents);
      }

      log("post UPDATE chart");

      //notify listeners
      long latency = tradingGateway == null ? 0 : tradingGateway.getLatencyMicros(instrument.getWrapped());
      ChartUpdateTask updateEvent = new ChartUpdateTask(this, update, bars, latency);
      
      TradingListener listener = (tradingGateway == null ? null : tradingGateway.getListener());
      if (listener != null)
         listener.onPositionAdded(updateEvent);
      
      currentActionQueue.enqueue(updateEvent);
   }

   /// Called when a bar update task executes. Dispatches the update to the trading algo.
   void dispatchUpdate(ChartUpdateTask updateEvent)
   {
      ITradingAlgo currentTradingAlgo = tradingAlgo;
      if (currentTradingAlgo == null || updateEvent == null)
         return;

      // On BAR_UPDATED, a matching local bar is overwritten in place and substituted into the
      // event array. The algo and the cross tracker then always see the chart's own instance. If
      // no match is found, the new wrapper is passed on unchanged.
      if (updateEvent.getChartUpdate() == EChartUpdate.BAR_UPDATED)
      {
         IBar[] bars = updateEvent.getBars(); 
         for (int i = 0; i < bars.length; i++)
         {  
            PriceBar priceBar = (PriceBar)bars[i];

            //find existing bar to refresh it with latest data received.
            PriceBar existingBar = findBar(priceBar.getSource());
            if (existingBar != null)
            {
               existingBar.copyFrom(priceBar);
               bars[i] = existingBar;
            }
         }
         log("notify BAR UPDATED chart");
         currentTradingAlgo.onChartUpdate(EChartUpdate.BAR_UPDATED, bars);

         // Outside next-bar mode, crossings are checked on every update of the current bar.
         if (crossTracker.getFireMode() != FireEventMode.FIRE_EVENT_AT_START_OF_NEXT_BAR)
         {
            //fire any crossing events
            PriceBar lastButOneBar = (PriceBar)this.bars.get(this.bars.size()-2);
            PriceBar lastBar = (PriceBar)this.bars.get(this.bars.size()-1);
            if (lastButOneBar != null && lastBar != null)
               verifyCrossings(lastButOneBar, lastBar);
         }
      }
      else if (updateEvent.getChartUpdate() == EChartUpdate.BAR_ADDED)
      {
         // In next-bar mode, crossings are checked before the new bar is appended, so the last two
         // bars compared are both completed ones.
         if (crossTracker.getFireMode() == FireEventMode.FIRE_EVENT_AT_START_OF_NEXT_BAR)
         {
            //fire any crossing events
            PriceBar lastButOneBar = (PriceBar)this.bars.get(this.bars.size()-2);
            PriceBar lastBar = (PriceBar)this.bars.get(this.bars.size()-1);
            if (lastButOneBar != null && lastBar != null)
               verifyCrossings(lastButOneBar, lastBar);
         }

         IBar[] bars = updateEvent.getBars(); 
         for (int i = 0; i < bars.length; i++)
         {  
            PriceBar priceBar = (PriceBar)bars[i];

            // The index is set before add so that it equals the bar's position in the list.
            priceBar.setIndex(this.bars.size());
            this.bars.add(priceBar);
         }
         log("notify BAR ADDED chart");
         currentTradingAlgo.onChartUpdate(EChartUpdate.BAR_ADDED, bars);

         if (crossTracker.getFireMode() != FireEventMode.FIRE_EVENT_AT_START_OF_NEXT_BAR)
         {
            //fire any crossing events
            PriceBar lastButOneBar = (PriceBar)this.bars.get(this.bars.size()-2);
            PriceBar lastBar = (PriceBar)this.bars.get(this.bars.size()-1);
            if (lastButOneBar != null && lastBar != null)
               verifyCrossings(lastButOneBar, lastBar);
         }
      }
      else if (updateEvent.getChartUpdate() == EChartUpdate.BAR_REMOVED)
      {
         IBar[] bars = updateEvent.getBars(); 
         // Bars are removed by reference. The indices of the remaining bars are not renumbered
         // here.
         for (int i = bars.length - 1; i >= 0; i--)
         {  
            PriceBar priceBar = (PriceBar)bars[i];
            PriceBar existingBar = findBar(priceBar.getSource());
            if (existingBar != null)
               this.bars.removeIdentity(existingBar);
         }
         log("notify BAR REMOVED chart");
         currentTradingAlgo.onChartUpdate(EChartUpdate.BAR_REMOVED, bars);
      }

      // The listener is told about every dispatched update, including kinds not handled above.
      TradingListener listener = (tradingGateway == null ? null : tradingGateway.getListener());
      if (listener != null)
         listener.onPositionChanged(updateEvent);
   }

   /// Called when the indicators are updated. Refreshes all bars and drops stale queued actions.
   void dispatchIndicatorEvent(MembershipUpdate indicatorEvent)
   {
      // Both the ADDED and REMOVED branches refresh every local bar and then clear queued actions
      // not newer than the last bar.
      if (tradingAlgo == null || indicatorEvent == null)
         return;
      
      if (indicatorEvent.getChange() == ChangeKind.ADDED)
      {
         //indicator applied, refresh all bars received
         IBar[] bars = new IBar[this.bars.size()];
         for (int i = 0; i < this.bars.size(); i++)
         {
            PriceBar bar = (PriceBar)this.bars.get(i);
            bar.refresh();
            bars[i] = bar;
         }

         PriceBar lastBar = (PriceBar)this.bars.get(this.bars.size()-1);
         removeStaleActions(lastBar);
      }
      else if (indicatorEvent.getChange() == ChangeKind.REMOVED)
      {
         //indicator removed, refresh all bars received
         IBar[] bars = new IBar[this.bars.size()];
         for (int i = 0; i < this.bars.size(); i++)
         {
            PriceBar bar = (PriceBar)this.bars.get(i);
            bar.refresh();
            bars[i] = bar;
         }

         PriceBar lastBar = (PriceBar)this.bars.get(this.bars.size()-1);
         removeStaleActions(lastBar);
      }
   }

   /**
    * Forwards the update to the gateway listener's onPositionRemoved; does nothing without a
    * gateway or listener.
    */
   void notifyListenerUpdate(ChartUpdateTask updateEvent)
   {
      if (updateEvent == null)
         return;
      
      TradingListener listener = (tradingGateway == null ? null : tradingGateway.getListener());
      if (listener != null)
         listener.onPositionRemoved(updateEvent);
   }
   
   /// Collects the queued chart update and quote actions that are not newer than the given bar and passes them
   /// back to the queue.
   private void removeStaleActions(PriceBar bar)
   {
      // Scans the queue from its head and stops at the first chart update or quote that is newer
      // than the given bar. Updates without bars and quotes without an UPDATE timestamp are
      // skipped without stopping the scan. Other action types are also skipped. Any error is
      // reported and swallowed.
      ActionQueue currentActionQueue = actionQueue;
      if (currentActionQueue == null)
         return;

      try
      {
         //check the following actions in the queue
         ObjectList staleActions = new ObjectList();
         for (Iterator i = currentActionQueue.actionIterator(); i.hasNext();)
         {
            Action2 action = (Action2)i.next();
            
            if (action instanceof ChartUpdateTask)
            {
               ChartUpdateTask chartUpdate = (ChartUpdateTask)action;
               if (chartUpdate.getBars() == null || chartUpdate.getBars().length <= 0)
                  continue;

               //see if this chart update is older than the latest bar processed   
               IBar lastBar = chartUpdate.getBars()[chartUpdate.getBars().length - 1];
               Date barTimestamp = lastBar.timestamp();
               Date lastTimestamp = bar.timestamp();
               // Times are compared in whole seconds. Example: 5999 ms and 5000 ms both become 5.
               // Within the same second, a chart update counts as stale only if its last bar's
               // volume is not above the given bar's volume.
               long barTime = barTimestamp.getTime() / 1000L;
               long lastTime = lastTimestamp.getTime() / 1000L;
               
               if (barTime < lastTime || (barTime == lastTime && lastBar.volume() <= bar.volume()))
               {
                  staleActions.add(action); 
               }
              else
                 break;
            }
            else if (action instanceof QuoteSnapshot)
            {
               QuoteSnapshot quoteUpdate = (QuoteSnapshot)action;
               Date quoteTimestamp = quoteUpdate.getTimestamp(EQuoteTimestamp.UPDATE);
               if (quoteTimestamp == null)
                  continue;
               
               //compare timestamp with the newly received bar and see if this quote update is stale
               Date lastTimestamp = bar.timestamp();
               long quoteTime = quoteTimestamp.getTime() / 1000L;
               long lastTime = lastTimestamp.getTime() / 1000L;
               
               if (quoteTime <= lastTime)
               {
                  staleActions.add(action); 
               }
               else
                  break;
            }
         }
         
         //pass the stale actions to the queue
         for (Iterator i = staleActions.iterator(); i.hasNext();)
         {
            Action2 staleAction = (Action2)i.next();
            // Collected actions are handed back through addImmediate in their queue order.
            currentActionQueue.addImmediate(staleAction);
         }
         staleActions.release();
      }
      catch (Throwable e) 
      {
         ErrorReporter.report(e, getClass(), "TAG - correct actions chain");
      }
   }
   
   /// Find bar corresponding to the source underlying bar. This bar is expected at the end of the list so the
   /// search starts from the end.
   private PriceBar findBar(CVS.chart.PriceBar sourceBar)
   {
      //find existing bar by searching it starting from the end
      for (int i=this.bars.size()-1; i>=0; i--)
      {
         PriceBar existingBar = (PriceBar)this.bars.get(i);
         CVS.chart.PriceBar existingSourceBar = existingBar.getSource();
         if (existingSourceBar == sourceBar)
            return existingBar;

         //stop search at any bar with a lower value, the wanted bar cannot be before it
         if (existingSourceBar.openInterest < sourceBar.openInterest)
            break;
      }

      return null;
   }

   /// Returns the underlying chart series.
   public AbstractChart getSeries() {return series;}
   
   /// Enables notifications. Bars data is received after the state is enabled.
   public void enableNotifications()
   {
      notificationsEnabled = true;
      log("enable NOTIF chart");
   }

   /// Disables notifications. Bars data is not received after the state is disabled.
   public void disableNotifications()
   {
      notificationsEnabled = false;
      log("disable NOTIF chart");
   }
   
   /// Logs message for this trading unit
   private void log(String msg)
   {
      ConsoleLogger.println("TAG - " + tradingId + " - " + msg);
   }
   
   /// Apply technical indicator on this chart.
   private void applyIndicator(IIndicator indicator)
   {
      if (indicator == null)
         return;

      // Only ParamsIndicator instances are applied; any other IIndicator is ignored.
      if (indicator instanceof ParamsIndicator)
      {
         //add to list of indicators applied on this chart
         ParamsIndicator paramsIndicator = (ParamsIndicator)indicator;
         // The indicator is listed, attached and registered before the bars are refreshed, so the
         // refresh already includes it. The refresh runs even while notifications are disabled;
         // only the queued MembershipUpdate depends on them.
         indicators.add(paramsIndicator);
         
         //connect indicator to the chart series
         paramsIndicator.attach(series);
         
         //register indicator with the bar components
         indicatorComponents.addIndicator(paramsIndicator);
         
         //refresh data for all locally loaded bars
         synchronized (bars)
         {
            for (int i = 0; i < bars.size(); i++)
            {
               PriceBar priceBar = (PriceBar)bars.get(i);
               priceBar.refresh();
            }
         }
      
         //enqueue action notifying about indicator being applied
         if (!notificationsEnabled)
            return;

         log("post APPLY indicator: " + ((ParamsIndicator)indicator).getIndicator().getName());
         ActionQueue currentActionQueue = actionQueue;
         if (currentActionQueue == null)
            return;
         
         //notify listeners
         currentActionQueue.enqueue(new MembershipUpdate(this, ChangeKind.ADDED, paramsIndicator));
      }
   }

   /// Apply one or multiple technical indicator on this chart.
   @Override
   public void apply(IIndicator... indicators)
   {
      // A null array is ignored; null elements are skipped in applyIndicator.
      if (indicators == null)
         return;
      
      for (int i=0; i<indicators.length; i++)
         applyIndicator(indicators[i]);
   }

   /// Returns an array of indicators applied on this chart.
   @Override
   public IIndicator[] indicators() 
   {
      synchronized (indicators)
      {
         // Returns a new array, so callers cannot change the indicator list through it.
         IIndicator[] objects = new IIndicator[indicators.size()];
         for (int i=0; i<indicators.size(); i++)
            objects[i] = (IIndicator)indicators.get(i);
         return objects;
      }
   }
   
   /// Verifies the crossings of the indicators with the price and with each other between the last two bars and
   /// sends crossing events to the trading algo as allowed by the cross event tracker.
   private void verifyCrossings(PriceBar lastButOneBar, PriceBar lastBar)
   {
      // Any exception is reported and ends the remaining checks for this call. Each disabled
      // indicator is skipped.
      try
      {
         //check indicators against prices
         for (int i=0; i<indicators.size(); i++)
         {
            ParamsIndicator indicatorA = (ParamsIndicator)indicators.get(i);
            if (!indicatorA.getIndicator().isEnabled())
               continue;
            // canFire is checked before the values are read, and recordFire runs only after the
            // algo has been notified.
            if (!crossTracker.canFire(indicatorA, lastBar))
               continue;
            
            double lastButOneValueA = lastButOneBar.value(indicatorA);
            double lastValueA = lastBar.value(indicatorA);
            
            // An indicator crossing the price is measured against the bar close.
            ECrossType crossType = crossType(lastButOneValueA, lastButOneBar.close(), lastValueA, lastBar.close());
            if (crossType == null)
               continue;
            
            log("notify IND " + indicatorA.getIndicator().getName() + " CROSSES chart : " + 
               (crossType == ECrossType.FROM_ABOVE ? "from above" : "from bellow") + " in " + lastBar.timestamp());

            tradingAlgo.onChartCrossed(lastBar, indicatorA, crossType);
            
            crossTracker.recordFire(indicatorA, lastBar);
         }

         //check indicators against other indicators, except itself
         for (int i=0; i<indicators.size(); i++)
         {
            ParamsIndicator indicatorA = (ParamsIndicator)indicators.get(i);
            if (!indicatorA.getIndicator().isEnabled())
               continue;
            // j starts at i+1, so each unordered pair is checked once, with A being the indicator
            // that was applied earlier.
            for (int j=i+1; j<indicators.size(); j++)
            {
               ParamsIndicator indicatorB = (ParamsIndicator)indicators.get(j);
               if (!indicatorB.getIndicator().isEnabled())
                  continue;
               if (!crossTracker.canFirePair(indicatorA, indicatorB, lastBar))
                  continue;
               
               double lastButOneValueA = lastButOneBar.value(indicatorA);
               double lastValueA = lastBar.value(indicatorA);
               
               ECrossType crossType = crossType(lastButOneValueA, lastButOneBar.value(indicatorB), lastValueA, lastBar.value(indicatorB));
               if (crossType == null)
                  continue;

               log("notify IND " + indicatorA.getIndicator().getName() + " CROSSES IND " + indicatorB.getIndicator().getName() + " : " + 
                  (crossType == ECrossType.FROM_ABOVE ? "from above" : "from bellow") + " in " + lastBar.timestamp());

               tradingAlgo.onIndicatorCrossed(lastBar, indicatorA, indicatorB, crossType);

               crossTracker.recordPairFire(indicatorA, indicatorB, lastBar);
            }
         }
      }
      catch (Throwable e) 
      {
         ErrorReporter.report(e, getClass(), "TAG - verify crossing status");
      }
   }
   
   /**
    * A crosses from below when it was at or under B and is now strictly above it; FROM_ABOVE
    * mirrors this. Example: 1.0 vs 1.2 followed by 1.3 vs 1.25 gives FROM_BELLOW. Equal values now
    * give null, so a touch fires only once the values separate. Double.compare orders -0.0 below
    * 0.0.
    */
   private ECrossType crossType(double lastButOneValueA, double lastButOneValueB, double lastValueA, double lastValueB)
   {
      //don't consider NaN values as crossing
      if (Double.isNaN(lastButOneValueA) || Double.isNaN(lastButOneValueB) || Double.isNaN(lastValueA) || Double.isNaN(lastValueB))
         return null;
      
      //determine crossing direction
      if (Double.compare(lastButOneValueA, lastButOneValueB) <= 0 && Double.compare(lastValueA, lastValueB) > 0)
         return ECrossType.FROM_BELLOW;
      else if (Double.compare(lastButOneValueA, lastButOneValueB) >= 0 && Double.compare(lastValueA, lastValueB) < 0)
         return ECrossType.FROM_ABOVE;

      return null;
   }
}
