package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * Keeps the swing points of a Swinglines indicator, oldest first. New points are found from the
 * last kept one on; a changed bar drops the points from that bar on so they are found again.
 */
class ApexTracker {
   final SwinglinesIndicator owner;
   private ObjectList points = new ObjectList();

   ApexTracker(SwinglinesIndicator owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   /**
    * Adds the swing points of the bars after the last kept point.
    */
   void update() {
      owner.fillSwings(points);
   }

   /**
    * The point marking that bar, compared by reference, or null.
    */
   ExtremumPoint pointAt(Object timeStamp) {
      for (int i = points.size() - 1; i >= 0; i--) {
         ExtremumPoint p = (ExtremumPoint)points.get(i);
         if (p.getValue() == timeStamp) {
            return p;
         }
      }
      return null;
   }

   /**
    * The last point that the indicator shows as a peak apex, that is a point that is not a peak
    * of the line (see SwinglinesIndicator.isPeakApex).
    */
   ExtremumPoint lastPeak() {
      return last(false);
   }

   /**
    * The last point that the indicator shows as a trough apex.
    */
   ExtremumPoint lastTrough() {
      return last(true);
   }

   private ExtremumPoint last(boolean peak) {
      for (int i = points.size() - 1; i >= 0; i--) {
         ExtremumPoint p = (ExtremumPoint)points.get(i);
         if (p.isPeak() == peak) {
            return p;
         }
      }
      return null;
   }

   /**
    * Drops the points at or after that bar. A null bar, or a bar that is not in the chart,
    * leaves the points as they are.
    */
   void track(Object bar) {
      AbstractChart data = owner.getDataSet();
      if (bar == null || data == null) {
         return;
      }
      int from = data.getBars().indexOf((PriceBar)bar);
      if (from < 0) {
         return;
      }
      while (points.size() > 0) {
         ExtremumPoint p = (ExtremumPoint)points.last();
         if (data.getBars().indexOf((PriceBar)p.getValue()) < from) {
            break;
         }
         points.removeRange(points.size() - 1, 1);
      }
   }

   void reset() {
      points.clear();
   }

   void release() {
      points.release();
   }
}
