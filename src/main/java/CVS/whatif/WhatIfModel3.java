/*
 * Holds a what-if pricing model that a repeating timer task on the "OPT" group refreshes. Inputs
 * arrive through setSourceAndConfig, setQuote and setInput. markDirty and requestRecalc only set a
 * flag. A recalculation happens only when the model is active, dirty, and has both a page key and
 * a config. It updates the bid/ask calculator, then the pricing simulator, then the summary, and
 * finally calls every registered listener. The Greek and price getters read the summary's latest
 * result, and release cancels the timer before releasing the chained calculators.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.TimerRegistry;
import whatif.WhatIfCalculator;

public class WhatIfModel3 extends LifecycleObject implements PricingGreeks
{

   private ModelRefreshTask refreshTask;

   private boolean active;

   private ObjectList quotes = new ObjectList(0);

   private ObjectList listeners = new ObjectList(1);

   private WhatIfPage dataSource;

   private WhatIfConfig config;

   private QuoteSession dataTable = new QuoteSession("What-If", BidAskMode.TOP_BID_ASK);

   private WhatIfPricing bidAskCalc = new WhatIfPricing(dataTable);

   private WhatIfModel2 pricingCalc = new WhatIfModel2(bidAskCalc);

   private WhatIfCalculator summary = new WhatIfCalculator(pricingCalc, bidAskCalc);

   private boolean dirty;

   WhatIfModel3()
   {
      this.refreshTask = new ModelRefreshTask(this);
      // Registers the refresh task to repeat on the "OPT" timer group, with both timing arguments
      // at 500 ms; release cancels it.
      TimerRegistry.getInstance().getGroup("OPT").attachRepeating(this.refreshTask, 500L, 500L);
   }

   @Override
   protected void release()
   {
      // Returns early once isReleased2 reports a release, so the teardown chain below is not
      // repeated.
      if (isReleased2())
         return;
      // The timer task is cancelled first so that no recalculate call reaches the components
      // released next.
      this.refreshTask.cancelSafely();
      this.summary.release();
      this.pricingCalc.release();
      this.bidAskCalc.release();
      this.dataTable.release();
      this.listeners.release();
      this.quotes.release();
      super.release();
   }

   void setSourceAndConfig(WhatIfPage paramWhatIfPage, WhatIfConfig paramWhatIfConfig)
   {
      this.dataSource = paramWhatIfPage;
      this.config = paramWhatIfConfig;
   }

   void setQuote(ObjectListView paramObjectListView)
   {
      // The old quotes are cleared even when null is passed, so passing null empties the list.
      this.quotes.clear();
      if (paramObjectListView != null)
         this.quotes.addAll(paramObjectListView);
   }

   void setInput(WhatIfOptions paramWhatIfOptions)
   {
      this.bidAskCalc.setScenario(paramWhatIfOptions);
   }

   public void markDirty()
   {
      this.dirty = true;
   }

   public void requestRecalc()
   {
      this.dirty = true;
   }

   public boolean isActive()
   {
      return this.active;
   }

   public void setActive(boolean paramBoolean)
   {
      this.active = paramBoolean;
   }

   final void recalculate()
   {
      // An inactive model skips the work but keeps the dirty flag, so the pending recalculation
      // still runs once it is set active again.
      if (!this.active)
         return;
      if (this.dirty) {
         // The flag is cleared before the checks below, so a missing page key or config drops the
         // request; a later markDirty is needed to retry.
         this.dirty = false;
         PageKey localPageKey = this.dataSource == null ? null : this.dataSource.getPageKey();
         WhatIfConfig localWhatIfConfig = this.config;
         if ((localPageKey == null) || (localWhatIfConfig == null))
            return;
         // Order matters here: pricingCalc was built on bidAskCalc, and summary combines both, so
         // the bid/ask side must be updated first.
         this.bidAskCalc.update(localPageKey.getSecurity(), localPageKey.getQuoteSource(), localPageKey.getDataFeed(), localPageKey.getPriceFeed(), localWhatIfConfig, this.quotes.getView());
         this.pricingCalc.updateSimulations(localPageKey.getSecurity(), localPageKey.getQuoteSource(), localPageKey.getDataFeed(), localPageKey.getPriceFeed(), localWhatIfConfig, this.quotes.getView());
         this.summary.update(this.quotes.getView());
         // Listeners are called only after all three updates, so their getter calls see results
         // from the same pass.
         notifyListeners();
      }
   }

   @Override
   public double getDelta()
   {
      // Each getter returns whatever the summary's last update produced; nothing is recomputed
      // here.
      return this.summary.getGreeks().getDelta();
   }

   @Override
   public double getGamma()
   {
      return this.summary.getGreeks().getGamma();
   }

   @Override
   public double getVega()
   {
      return this.summary.getGreeks().getVega();
   }

   @Override
   public double getTheta()
   {
      return this.summary.getGreeks().getTheta();
   }

   @Override
   public double getRho()
   {
      return this.summary.getGreeks().getRho();
   }

   @Override
   public double getPrice()
   {
      return this.summary.getGreeks().getFairValue();
   }

   /**
    * Unrealised profit and loss of the simulated positions.
    */
   public double getVariation()
   {
      return this.summary.getGreeks().getPnl();
   }

   public void addListener(WhatIfListener paramWhatIfListener)
   {
      this.listeners.add(paramWhatIfListener);
   }

   public void removeListener(WhatIfListener paramWhatIfListener)
   {
      // Removes by identity, so an equal but different listener object stays registered.
      this.listeners.removeIdentity(paramWhatIfListener);
   }

   private void notifyListeners()
   {
      for (int i = 0; i < this.listeners.size(); i++) {
         WhatIfListener localWhatIfListener = (WhatIfListener)this.listeners.get(i);
         localWhatIfListener.onChange();
      }
   }
}
