package CVS.indicators;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Objects;
import java.util.Vector;

/**
 * Listener on the cache index chart that refreshes the matching
 * points of the "Cash/Index" indicator's data set.
 */
class CashIndexUpdateListener implements DataSetListener {
      final CashIndexChart owner;
   CashIndexUpdateListener(CashIndexChart _owner) {
      this.owner = Objects.requireNonNull(_owner);
   }

   /**
    * A reset of the cache chart refreshes nothing here.
    */
   @Override
   public void onChanged() {
   }

   @Override
   public void onBarUpdated(PriceBar bar) {
      updateBar(bar);
   }
				 
   /**
    * Removals also refresh the matching point, which then finds no cache bar and reads NaN.
    */
   @Override
   public void onBarRemoved(PriceBar bar) {
      updateBar(bar);
   }
				 
   @Override
   public void onBarsRemoved(Vector bars) {
      updateBars(bars);
   }
				 
   @Override
   public void onBarsAdded(Vector bars) {
      updateBars(bars);
   }
				 
   @Override
   public void onBarsUpdated(Vector bars) {
      updateBars(bars);
   }
				 
   @Override
   public void onBarReplaced(PriceBar bar) {
				 // Do nothing. 
   }
				 
   @Override
   public void onBarAdded(PriceBar bar) {
      updateBar(bar);
   }

   // Looks up the owner's point with the same time and bar index and
   // refreshes it.
   private void updateBar(PriceBar bar)  {
      if (owner.dataSet == null) return;

      if (bar == null)  return;
      // Cache bars are mapped to the indicator's points by time and bar index; bars with no match
      // are ignored.
      long time = (long) owner.timeSource.value(bar);
      int barIndex = (int) owner.barIndexSource.value(bar);
      PriceBar target = 
         owner.dataSet.getPointAtTime(time, barIndex);
      if (target != null) {
	 owner.refreshAndNotify(target);
	 // The refreshed point becomes the data set's current point.
	 owner.dataSet.setCurrentPoint(target);
      }
   }
				 
   /**
    * A null list is ignored; each bar is refreshed one at a time.
    */
   private void updateBars(Vector bars)  {
      if (bars == null) return;
      for (int i = 0; i < bars.size();  ++i) {
	 updateBar((PriceBar) bars.elementAt(i));
      }
   }
}
