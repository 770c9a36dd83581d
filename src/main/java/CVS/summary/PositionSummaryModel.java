/*
 * Summary model for history entries. Each updatePositions call schedules a full recompute with
 * reset true, which discards the cached profit series.
 */
package CVS.summary;

import CVS.H.chart.history.HistoryEntry;

public class PositionSummaryModel extends SummaryModel {
   private PositionSummary positionSummary = new PositionSummary(this);

   @Override
   public void release() {
      if ( !this.isReleased2() ) {
         this.positionSummary.release();
         this.positionSummary = null;
         super.release();
      }

   }

   public void updatePositions( HistoryEntry entry ) {
      if (this.positionSummary != null) {
         this.positionSummary.scheduleUpdate(entry, true);
      }

   }

   /**
    * Blanks every value and notifies listeners; colors stay as they were.
    */
   public void resetValues() {
      this.clearValues();
   }
}
