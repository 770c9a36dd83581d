/*
 * Mirrors a source quote model for one contract into this model and reports changes to the chart
 * controller. refreshSubscription gets the source from the controller's ContractSubscriptions: a
 * plain snapshot in replay mode, otherwise a registration plus a listener. The listener copies
 * changed fields or passes field events on, and asks for a reload when ls or st changes. While
 * suspended, values are reset and events are dropped; endSuspend copies the source state back and,
 * after suspendWithMark, reloads from the recorded mark. A depth count tracks forwarded pauses,
 * and release unwinds it.
 */
package CVS.chart;

import CVS.chart.provider.ContractSubscriptions;
import CVS.collections.ObjectListView;
import CVS.quotes.ContractLabel;
import CVS.quotes.DoubleValue;
import CVS.quotes.NumericCell;
import CVS.quotes.StringSet;
import CVS.quotes.TextValue;
import CVS.quotes.TimeValue;
import CVS.quotes.TimeWindow;

import java.util.Set;

class ChartDataSubscriber extends CVS.quotes.QuoteModel
{
   private CVS.quotes.QuoteModel snapshot;
   private int          pauseDepth;
   private boolean      suspended;
   private UpdateMark   pendingMark;
   private CVS.quotes.SyntheticQuoteListener listener;

   final AbstractChartController owner;
   
   
   
   public ChartDataSubscriber(AbstractChartController owner, CVS.contract.Contract contract)
   {
      super(contract);
      this.owner = owner;
      addTimestamp("UPDTS");
      refreshSubscription();
   }

   @Override
   public void release()
   {
      if(isReleased2())
         return;

      // Resuming once per outstanding pause restores the subscriptions' pause count;
      // initSizeMapping then removes the listener and unregisters.
      while(isPaused())
         resumeUpdates();
      initSizeMapping();
      super.release();
   }

   public void refreshSubscription()
   {
      // Dropping any earlier registration first means repeated calls do not stack listeners or
      // registrations.
      initSizeMapping();
      CVS.contract.Contract contract = getUnderlying();
      ContractSubscriptions mgr = owner.getSeriesStyle();
      if(owner.isReplay())
         snapshot = mgr.snapshot(contract);
      else
      {
         snapshot = mgr.register(contract);
         if(snapshot != null)
         {
            // Each callback forwards to the matching apply method, which checks suspension and
            // replay mode itself.
            listener = new CVS.quotes.SyntheticQuoteListener()
            {
               @Override
               public void onUnderlyingUpdated(CVS.quotes.QuoteModel underlying, ObjectListView names)
               {
                  applyFields(underlying, names);
               }

               @Override
               public void onFieldReplaced(CVS.quotes.QuoteModel underlying, String field, double oldValue, double newValue, long time, int type)
               {
                  applyRange(underlying, field, oldValue, newValue, time, type);
               }

               @Override
               public void onFieldInserted(CVS.quotes.QuoteModel underlying, String field, double newValue, long time, int type)
               {
                  applyMark(underlying, field, newValue, time, type);
               }

               @Override
               public void onFieldDeleted(CVS.quotes.QuoteModel underlying, String field, double prevValue, long time, int type)
               {
                  applySample(underlying, field, prevValue, time, type);
               }
            };
            snapshot.addListener(listener);
         }
      }
      // While suspended, the copy waits for endSuspend.
      if(this.snapshot != null && !suspended)
         copyState(this.snapshot, true);
   }

   public void initSizeMapping()
   {
      // Nothing is undone without both a listener and a source; in replay mode no listener is
      // attached, so the snapshot is left in place.
      if(listener == null || snapshot == null)
         return;

      CVS.contract.Contract contract = getUnderlying();
      if(!owner.isReplay())
      {
         snapshot.removeListener(listener);
         listener = null;
         owner.getSeriesStyle().unregister(contract);
      }
      this.snapshot = null;
   }

   public boolean initKeyMappings()
   {
      return snapshot != null;
   }

   public void pauseUpdates()
   {
      // The depth rises before the call, so a failing pause still counts and release will still
      // resume it; failures are reported, not thrown.
      pauseDepth ++;
      try
      {
         CVS.contract.Contract contract = getUnderlying();
         owner.getSeriesStyle().pauseUpdates(contract);
      }
      catch(Throwable t)
      {
         CVS.AppContext.ErrorReporter.report(t, getClass(), "chart - pause updates");
      }
   }

   public boolean isPaused()
   {
      return pauseDepth > 0;
   }

   public void resumeUpdates()
   {
      // Decrements even if the forwarded call then fails, matching pauseUpdates.
      pauseDepth --;
      try
      {
         CVS.contract.Contract contract = getUnderlying();
         owner.getSeriesStyle().resumeUpdates(contract);
      }
      catch(Throwable t)
      {
         CVS.AppContext.ErrorReporter.report(t, getClass(), "chart - resume updates");
      }
   }

   private void resetAllValues()
   {
      // Each numeric field becomes NaN, each timestamp 0, each size 0.0 and each date and entry
      // null, then trading is set true before listeners are notified.
      StringSet changes = beginUpdate();
      Set<String> fieldNames = (Set<String>)this.fieldNames();
      for(String name : fieldNames)
         getField(name).setValue(Double.NaN);
      for(String name : (Set<String>)timestampNames())
         getTimestampField(name).setTimestamp(0L);
      for(String name : (Set<String>)sizeNames())
         getSize(name).setValue(0.0);
      for(String name : (Set<String>)dateNames())
         getDateField(name).setContract(null);
      for(String name : (Set<String>)entryNames())
         getEntry(name).setValue(null);
      setTrading(true);
      notifyUpdated(changes.toArray());
      endUpdate(changes);
   }

   public void suspendWithMark()
   {
      this.suspended = true;
      // The source's td count and ts timestamp are read before the reset, so endSuspend can reload
      // from this point; the source must be non-null here.
      int sampleCount = snapshot.getInt("td");
      long timestamp = snapshot.getTimestamp("ts");
      pendingMark = new UpdateMark(owner, timestamp, sampleCount);
      resetAllValues();
   }

   public void endSuspend()
   {
      this.suspended = false;
      // Without a mark (after beginSuspend) only the state copy happens; with one, the mark is
      // cleared before the reload so it is used once.
      copyState(this.snapshot, true);
      if(this.pendingMark != null)
      {
         long timestamp = this.pendingMark.getTimestamp();
         int sampleCount = this.pendingMark.getSampleCount();
         this.pendingMark = null;
         owner.reload(timestamp, sampleCount, true);
      }
   }

   public void beginSuspend()
   {
      this.suspended = true;
      resetAllValues();
   }

   public void applyLiveSample(BarData sample)
   {
      // The fields are written first and then named in the change set; the controller gets
      // applyUpdates before listeners are notified.
      this.getField("ls").setValue(sample.price);
      this.getSize("lssz").setValue(sample.volume);
      this.getTimestampField("lsts").setTimestamp(sample.time);
      this.getSize("td").setValue(sample.tickCount);

      StringSet changes = beginUpdate();

      changes.addIfAbsent("ls");
      changes.addIfAbsent("lssz");
      changes.addIfAbsent("lsts");
      changes.addIfAbsent("td");
      owner.applyUpdates(changes.toArray());
      notifyUpdated(changes.toArray());
      endUpdate(changes);
   }

   public boolean isSuspended()
   {
      return suspended;
   }
   
   private void applyFields(CVS.quotes.QuoteModel n, ObjectListView p)
   {
      // Events are dropped while suspended or in replay mode.
      if(suspended || owner.isReplay())
         return;

      boolean entitlementsChanged = false;

      StringSet changes = beginUpdate();

      for(int i = 0; i < p.size(); i++)
      {
         // Each name is looked up by cell kind in a fixed order: numeric, timestamp, size, date,
         // entry. The first kind that has a cell wins. A matched name on an excluded list still
         // reaches continue, so it does not fall through to later kinds.
         String key = (String)p.get(i);
         if(key != null)
         {
            /* numbers */
            NumericCell valueCell = getField(key);
            if(valueCell != null)
            {
               if(key != "bd" && key != "ak")
               {
                  valueCell.setValue(n.getValueFor(key));
                  changes.addIfAbsent(key);
               }
               continue;
            }
            
            /* timestamps */
            TimeValue timeCell = getTimestampField(key);
            if(timeCell != null)
            {
               if(key != "bdts" && key != "akts")
               {
                  timeCell.setTimestamp(n.getTimestamp(key));
                  changes.addIfAbsent(key);
               }
               continue;
            }
            
            /* sizes */
            DoubleValue sizeCell = getSize(key);
            if(sizeCell != null)
            {
               if(key != "bdsz" && key != "aksz" &&
                  key != "imbdsz" && key != "imaksz" && key != "outbdsz" && key != "outaksz")
               {
                  sizeCell.setValue(n.getNumber(key));
                  changes.addIfAbsent(key);
               }
               continue;
            }
            
            ContractLabel dateCell = getDateField(key);
            if(dateCell != null)
            {
               /* dates */
               dateCell.setContract(n.getDate(key));
               changes.addIfAbsent(key);
               continue;
            }
            
            TextValue entryCell = getEntry(key);
            if(entryCell != null)
            {
               /* entries */
               entryCell.setValue(n.getEntryValue(key));
               changes.addIfAbsent(key);
               continue;
            }
            
            // ss and ca are checked only for names that have no cell of any kind.
            if(key.equals("ss"))
            {
               setTradeInfo(n.getTradeInfo());
               changes.addIfAbsent(key);
            }
            /* adjustment */
            if(key.equals("ca"))
            {
               setAdjustment(n.getAdjustment());
               changes.addIfAbsent(key);
               // An adjustment change also triggers an immediate reload once the update closes.
               entitlementsChanged = true;
            }
         }
      }

      // The trading, active and format flags are copied and the controller and listeners told only
      // when some name changed; endUpdate runs either way. Example: names [ls, ca], where ca has
      // no cell, give changes {ls, ca}; the update is announced, then scheduleReloadNow runs.
      if(changes.toArray().size() > 0)
      {
         setTrading(n.isTrading());
         setActive(n.isActive());
         setFormat(n.getFormatChar(), n.getFormatScale());
         
         owner.applyUpdates(changes.toArray());
         notifyUpdated(changes.toArray());
      }
      endUpdate(changes);

      if(entitlementsChanged)
         owner.scheduleReloadNow();
   }

   private void applySample(CVS.quotes.QuoteModel n, String key, double value, long time, int source)
   {
      if(suspended || owner.isReplay())
         return;

      // Only ls and st schedule a reload, at the event's time and source; each event is then
      // passed to this model's listeners, without applyUpdates on the controller.
      if(key.equals("ls") || key.equals("st"))
         owner.scheduleReload(time, source);
      notifyDeleted(key, value, time, source);
   }

   final void applyMark(CVS.quotes.QuoteModel n, String key, double value, long time, int source)
   {
      if(suspended || owner.isReplay())
         return;

      if(key.equals("ls") || key.equals("st"))
         owner.scheduleReload(time, source);
      notifyInserted(key, value, time, source);
   }

   final void applyRange(CVS.quotes.QuoteModel n, String key, double startValue, double endValue, long time, int source)
   {
      if(suspended || owner.isReplay())
         return;

      if(key.equals("ls") || key.equals("st"))
         owner.scheduleReload(time, source);
      notifyReplaced(key, startValue, endValue, time, source);
   }

   @Override
   public TimeWindow getBook()
   {
      // There is no book while suspended or without a source.
      if(suspended)
         return null;

      return snapshot != null ? snapshot.getBook() : null;
   }

   @Override
   public CVS.contract.Contract getUnderlying() {
      return super.getUnderlying();
   }
}
