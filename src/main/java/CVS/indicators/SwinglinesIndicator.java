/*
 * Draws the swingline, which at each bar takes the bar's high or low depending on how its range
 * compares with the previous bar's, and marks turning points as peaks and troughs. An ApexTracker
 * built with the indicator keeps the turning points: onDataChanged and refresh pass it the bar
 * before the changed one, setDataSet resets it and dispose releases it. fillSwings appends local
 * extremes of the SWG values to a given list. The Apex component, drawn by a PeakTroughPlot, is
 * answered through the tracker. The high, low and close sources exist only after recalculate has
 * run.
 */
package CVS.indicators;

import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.SeriesCollection;
import CVS.collections.ObjectList;

import java.awt.Color;

public class SwinglinesIndicator
   extends AbstractIndicator {
   private ClosePrice closeSource;
   private LowPrice lowSource;
   private HighPrice highSource;
   private ApexTracker apexTracker;

   public SwinglinesIndicator() {

      setShowAll(true);
      setCategory(IndicatorGroup.AVERAGES);
      setType("SWG");
      setDescription("Swinglines");

      addComponent("SWG", "Lines");
      addComponent("Apex", "SWGDV");
      setComponentProperty("Apex", "Peak Color", new Color(255, 153, 153));
      setComponentProperty("Apex", "Trough Color", new Color(0, 253, 255));

      setComponentProperty("SWG", "Line Color", new Color(254, 255, 0));
      setComponentProperty("SWG", "Line Width", 1);
      setComponentProperty("SWG", "Line Style",
         "Continuous");
      // The tracker holds this indicator and lives as long as it does, surviving data set changes
      // through reset.
      apexTracker = new ApexTracker(this);
   }

   @Override
   public void dispose() {
      // The guard keeps the tracker from being released twice.
      if (isDisposed()) {
         return;
      }

      apexTracker.release();
      super.dispose();
   }

   @Override
   protected void recalculate() {
      highSource = new HighPrice();
      lowSource = new LowPrice();
      closeSource = new ClosePrice();
   }

   @Override
   protected double computeComponentValue(String id,
      Object timeStamp) {
      double result = Double.NaN;

      // The tracker is updated before the lookup. A point whose isPeak() is false is drawn at the
      // bar's low, one whose isPeak() is true at its high, and bars without a point give NaN.
      if (id.equals("Apex")) {
	 apexTracker.update();
	 return extremeValue(timeStamp,
	    isTroughApex(timeStamp),
	    isPeakApex(timeStamp));
      }

      final AbstractChart data = getDataSet();

      if (data == null) {
         return result;
      }

      Object previous = data.getStartTime().getRawValue(timeStamp, -1);

      // The first bar has no previous bar and so has no swingline value.
      if (previous == null) {
         return result;
      }

      final double high = highSource.value(timeStamp);
      final double low = lowSource.value(timeStamp);
      final double close = closeSource.value(timeStamp);
      final double previousHigh = highSource.value(previous);
      final double previousLow = lowSource.value(previous);
      final double previousClose = closeSource.value(previous);

      // Higher high and higher low follow the high, e.g. previous 10/5 and now 12/6 give 12; lower
      // high and lower low follow the low.
      if ((high > previousHigh) && (low > previousLow)) {
         result = high;
      } else if ((high < previousHigh) && (low < previousLow)) {
         result = low;
      } else if ((high <= previousHigh) && (low >= previousLow)) {
         // If the previous value matches neither the previous high nor low, the result stays NaN.
         double currentValue = getValueByName(id, previous);

         if (currentValue == previousHigh) {
            result = low;
         } else if (currentValue == previousLow) {
            result = high;
         }
      } else if ((high > previousHigh) && (low < previousLow) &&
         (close > previousClose)) {
         result = low;
      } else if ((high > previousHigh) && (low < previousLow) &&
         (close < previousClose)) {
         result = high;
      } else if ((high > previousHigh) && (low < previousLow) &&
         (close == previousClose)) {
         double currentValue = getValueByName(id, previous);

         if (currentValue == previousHigh) {
            result = low;
         } else if (currentValue == previousLow) {
            result = high;
         }
      } else if ((high == previousHigh) && (low < previousLow)) {
         result = low;
      } else if ((high > previousHigh) && (low == previousLow)) {
         result = high;
      }

      return result;
   }

   @Override
   public boolean isSelectable(String id) {

      // The Apex markers cannot be selected.
      if (id.equals("Apex")) {
         return false;
      }

      return super.isSelectable(id);
   }

   @Override
   public boolean isSelectableAt(int index) {

      // Index 1 is the Apex component, the second one added in the constructor.
      if (index == 1) {
         return false;
      }

      return super.isSelectableAt(index);
   }

   /**
    * True for a tracked point whose isPeak() is false, false when there is no point; isTroughApex
    * is the opposite test.
    */
   final boolean isPeakApex(Object timeStamp) {
      final ExtremumPoint point = apexTracker.pointAt(timeStamp);
      return point != null && !point.isPeak();
   }

   final boolean isTroughApex(Object timeStamp) {
      final ExtremumPoint p = apexTracker.pointAt(timeStamp);
      return p != null && p.isPeak();
   }

   final boolean isLastPeak(Object timeStamp) {
      final ExtremumPoint p = apexTracker.lastPeak();
      // Identity comparison, so only the same bar object matches.
      return p != null && p.getValue() == timeStamp;
   }

   final boolean isLastTrough(Object timeStamp) {
      final ExtremumPoint p = apexTracker.lastTrough();
      return p != null && p.getValue() == timeStamp;
   }

   final double extremeValue(Object timeStamp,
      boolean isTroughApex, boolean isPeakApex) {

      if (isPeakApex) {
         // timeStamp must be a PriceBar here, or the cast fails.
         return ((PriceBar)timeStamp).getValue(PriceField.LOW);
      }

      if (isTroughApex) {
        return ((PriceBar)timeStamp).getValue(PriceField.HIGH);
      }

      return Double.NaN;
   }

   /**
    * Scans the bars from the last recorded point on and adds the local
    * extremes of the SWG line to the list.
    */
   final void fillSwings(ObjectList list) {
      final AbstractChart data = getDataSet();

      if (data == null) {
         return;
      }

      final SeriesAccessor dataSet = data.getStartTime();

      if (dataSet == null) {
         return;
      }

      final SeriesCollection chartSeries = data.getBars();

      if (chartSeries == null) {
         return;
      }

      // Resumes at the bar of the last stored point; a bar not found gives −1, which clamps to 0
      // for a full rescan.
      int start = 0;
      ExtremumPoint last = (ExtremumPoint)list.last();

      if (last != null) {
	 // Because the window refills from empty, the first bar that can be recorded is one past the
	 // start, so the last stored point is not added again.
	 start= Math.max(chartSeries.indexOf(
            (PriceBar)last.getValue()), 0);
      }

      PriceBar prevBar = null;
      PriceBar currBar = null;
      double previous = Double.NaN;
      double curr = Double.NaN;
      double next = Double.NaN;

      for (int i = start; i < chartSeries.size(); i++) {
	 final PriceBar bar = chartSeries.get(i);

	 // Only non-null bars for which isValid returns false enter the window.
	 if (bar != null && !dataSet.isValid(bar)) {
	    final double value = computeValue(indexOfComponent("SWG"), bar, false);
	    // Slides a three-value window; the middle value curr belongs to prevBar, which is the bar
	    // recorded.
	    prevBar = currBar;
	    currBar = bar;
	    previous = curr;
	    curr = next;
	    next = value;

            // Skips until three values are present and while any of them is NaN.
            if (prevBar == null || currBar == null || Double.isNaN(previous) || Double.isNaN(curr)
               || Double.isNaN(next)) {
               continue;
            }

            // Strict comparisons: values 3, 5, 4 record a peak of 5 at the middle bar, while a
            // plateau such as 5, 5, 4 records nothing.
            if (Double.compare(previous, curr) < 0 && Double.compare(curr, next) > 0) {
               list.add(new ExtremumPoint(this, prevBar, true, /*isPeak*/
                  curr));
            } else if (Double.compare(previous, curr) > 0 && Double.compare(curr, next) < 0) {
               list.add(new ExtremumPoint(this, prevBar,
                  false, /*isTrough*/
                  curr));
            }
         }
      }
   }

   /**
    * Labels follow the same inverted test as isPeakApex; troughLabel takes points with isPeak()
    * true; both give null where there is no matching point.
    */
   final String peakLabel(Object timeStamp) {
      final ExtremumPoint p = apexTracker.pointAt(timeStamp);
      return p != null && !p.isPeak() ? p.toString() : null;
   }

   final String troughLabel(Object timeStamp) {
      final ExtremumPoint p = apexTracker.pointAt(timeStamp);
      return p != null && p.isPeak() ? p.toString() : null;
   }

   @Override
   public void onDataChanged(Object timeStamp) {
      super.onDataChanged(timeStamp);
      // The tracker gets the bar before the changed one, or null when there is no data or no
      // earlier bar.
      Object point = apexBar(timeStamp);
      apexTracker.track(point);
   }

   @Override
   public void refresh(Object timeStamp) {
      super.refresh(timeStamp);
      Object point = apexBar(timeStamp);
      apexTracker.track(point);
   }

   @Override
   public void refreshAndNotify(Object timeStamp) {
      // Only delegates; unlike refresh, it passes nothing to the tracker.
      super.refreshAndNotify(timeStamp);
   }

   private Object apexBar(Object timeStamp) {
      final AbstractChart data = getDataSet();

      if (data == null) {
         return null;
      }

      final SeriesAccessor priceData = data.getStartTime();

      if (priceData == null) {
         return null;
      }

      return priceData.getRawValue(timeStamp, -1);
   }

   @Override
   public void setDataSet(AbstractChart data) {
      super.setDataSet(data);
      // The reset comes after the superclass has the new data, so the tracker starts empty for it.
      apexTracker.reset();
   }

   @Override
   protected PlotItem createComponentRenderer(String id,
      String viewId, DataSetProvider source) {
      if (viewId.equals("SWGDV")) {
         return new PeakTroughPlot(this, "SWGDV", source);
      }

      return super.createComponentRenderer(id, viewId, source);
   }

   @Override
   protected DataSetProvider createSource(int index) {
      // Each component index gets its own swingline provider.
      return new SwinglineDataSetProvider(this, index);
   }
}
