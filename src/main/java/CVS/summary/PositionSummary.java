/*
 * Fills the summary rows from a recorded history entry. Positions, instrument series and
 * commissions all come from the entry, and a fresh profit summary is built from them on each
 * update. Unlike OrderSummary, the position set and summary handed to the base update are released
 * afterwards through the release hooks.
 */
package CVS.summary;

import CVS.algo.InstrumentAdapter;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.order.bridge.Commissions;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.order.bridge.PositionsSet;

public class PositionSummary extends SummaryUpdater {
   public PositionSummary( SummaryModel model ) {
      super(model);
   }

   protected PositionsSet positionsOf( HistoryEntry instance ) {
      return instance == null ? null : instance.getPositionsList();
   }

   protected InstrumentAdapter instrumentOf( HistoryEntry instance ) {
      return instance == null ? null : instance.getSeries();
   }

   /**
    * Requires a non-null entry; updateData calls it only after its null check. The summary is
    * built from a second position list fetched here, which is released at once. The list from
    * positionsOf is released separately by the base update.
    */
   protected PositionProfit summaryOf( HistoryEntry instance ) {
      PositionsSet positions = instance.getPositionsList();
      InstrumentAdapter series = instance.getSeries();
      Commissions context = contextOf(instance);
      PositionProfit positionProfit = new PositionProfit(series, positions, context);
      positions.release();
      return positionProfit;
   }

   protected Commissions contextOf( HistoryEntry instance ) {
      return instance.getCommission();
   }

   @Override
   protected void releasePositions( PositionsSet instance ) {
      if (instance != null) {
         instance.release();
      }

   }

   @Override
   protected void releaseSummary( PositionProfit instance ) {
      if (instance != null) {
         instance.release();
      }

   }

   @Override
   protected InstrumentAdapter getInstrument( Object instance ) {
      return this.instrumentOf((HistoryEntry)instance);
   }

   @Override
   protected PositionsSet getPositions( Object instance ) {
      return this.positionsOf((HistoryEntry)instance);
   }

   @Override
   protected PositionProfit getSummary( Object instance ) {
      return this.summaryOf((HistoryEntry)instance);
   }

   @Override
   protected Commissions createContext( Object instance ) {
      return this.contextOf((HistoryEntry)instance);
   }
}
