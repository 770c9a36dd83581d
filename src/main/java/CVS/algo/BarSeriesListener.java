package CVS.algo;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Vector;

import qst.trading.bridge.EChartUpdate;

/**
 * Listens to the bars of an algo chart's series and turns each change into a chart update of
 * that chart.
 */
class BarSeriesListener implements DataSetListener
{
   private final Chart owner;

   BarSeriesListener(Chart owner)
   {
      this.owner = owner;
   }

   /// A change of the series' contract carries no bar.
   @Override
   public void onChanged() {}

   @Override
   public void onBarUpdated(PriceBar pt)
   {
      owner.fireBarUpdate(EChartUpdate.BAR_UPDATED, pt);
   }

   @Override
   public void onBarRemoved(PriceBar pt)
   {
      owner.fireBarUpdate(EChartUpdate.BAR_REMOVED, pt);
   }

   @Override
   public void onBarAdded(PriceBar pt)
   {
      owner.fireBarUpdate(EChartUpdate.BAR_ADDED, pt);
   }

   @Override
   public void onBarsAdded(Vector pts)
   {
      owner.fireBarsUpdate(EChartUpdate.BAR_ADDED, pts);
   }

   @Override
   public void onBarsUpdated(Vector changedPoints)
   {
      owner.fireBarsUpdate(EChartUpdate.BAR_UPDATED, changedPoints);
   }

   @Override
   public void onBarsRemoved(Vector pts)
   {
      owner.fireBarsUpdate(EChartUpdate.BAR_REMOVED, pts);
   }

   /// The series' last bar was updated in place.
   @Override
   public void onBarReplaced(PriceBar pt)
   {
      owner.fireBarUpdate(EChartUpdate.BAR_UPDATED, pt);
   }
}
