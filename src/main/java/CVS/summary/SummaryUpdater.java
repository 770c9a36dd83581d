/*
 * Base class that computes the figures shown in a summary model from one source object, which
 * subclasses supply through the abstract getters and release hooks. scheduleUpdate queues an
 * UpdateTask, which calls updateData off the caller's thread. The model is refreshed only when
 * every value was written. updateData reads the overall profit summary and trade counts, then
 * extends a cached series of cumulative profit values built from growing slices of the positions.
 * It then scans that series for extremes and for the longest rising and falling runs. The cached
 * series survives between calls unless reset is true.
 */
package CVS.summary;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.algo.InstrumentAdapter;
import CVS.H.order.bridge.Commissions;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.order.bridge.PositionsSet;
import CVS.H.chart.overlay.PositionSlice;
import CVS.algo.ui2.Translations;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.awt.Color;

abstract class SummaryUpdater extends LifecycleObject {
   protected static final Color profitColor = Color.GREEN.darker().darker();
   protected static final Color lossColor = Color.RED.darker();
   /**
    * Null means no color, so the panel shows the value in its theme foreground.
    */
   protected static final Color neutralColor = null;
   private SummaryModel model;
   /**
    * Net profit after each prefix of positions, kept between updates so that a non-reset pass
    * continues from its current length.
    */
   private DoubleList series;

   public SummaryUpdater(SummaryModel model) {
      this.model = model;
      this.series = new DoubleList();
      // Runs during construction, so the model must not be null; addRow leaves any rows that
      // already exist alone.
      this.initLabels();
   }

   @Override
   public void release() {
      if ( !this.isReleased2() ) {
         super.release();
         this.model = null;
         this.series.close();
      }
   }

   public void scheduleUpdate( Object instance, boolean reset ) {
      // The work runs on the execution context registered under "TAG", not on the calling thread.
      ContextRegistry.getInstance().getContext("TAG").execute(new UpdateTask(this, instance, reset));
   }

   protected void initLabels() {
      this.model.addRow("id_net_position", Translations.translate("net position"));
      this.model.addRow("id_buys_sells", Translations.translate("id_buys_sells"));
      this.model.addRow("id_profit_loss", Translations.translate("profit loss"));
      this.model.addRow("is_max_profit", Translations.translate("id_max_profit"));
      this.model.addRow("id_max_loss", Translations.translate("id_max_loss"));
      this.model.addRow("id_biggest_gain", Translations.translate("id_biggest_gain"));
      this.model.addRow("id_biggest_loss", Translations.translate("id_biggest_loss"));
   }

   protected SummaryModel getModel() {
      return this.model;
   }

   protected void resetModel() {
      this.model.clearValues();
   }

   final void refreshModel() {
      // The model is null after release, so a queued task that finishes late does not touch it.
      if ( this.model != null ) {
         this.model.refresh();
      }

   }

   protected boolean updateData( Object instance, boolean reset ) {
      SummaryModel model = this.getModel();
      // A null source or a released model gives false, so UpdateTask skips the refresh.
      if (instance != null && model != null) {
         PositionsSet positions = this.getPositions(instance);
         InstrumentAdapter series = this.getInstrument(instance);
         PositionProfit positionProfit = this.getSummary(instance);
         boolean update = false;

         try {
            // Any missing piece aborts with false, and the finally block still releases whatever
            // was obtained.
            if ( positionProfit == null || series == null || positions == null ) {
               return false;
            }

            // The net result is the average price minus entry and exit commissions. A positive
            // result gets profitColor, a negative one lossColor, and exactly zero stays uncolored.
            double plDollars = positionProfit.getAvgPrice() - positionProfit.getEntryCommission() - positionProfit.getExitCommission();
            String value = String.valueOf(series.fromPriceToCurrency(plDollars));
            Color color = neutralColor;
            if ( Double.compare(plDollars, 0.0D) > 0 ) {
               color = profitColor;
            }
            else if ( Double.compare(plDollars, 0.0D) < 0 ) {
               color = lossColor;
            }
            model.setValueAndColor("id_profit_loss", value, color);
            int buys = positionProfit.getBuyCount();
            int sells = positionProfit.getSellCount();
            model.setValue("id_buys_sells", String.format("%d / %d", buys, sells));
            // A reset empties the cached series, so the loop below rebuilds it from the first
            // slice.
            if (reset) {
               this.series.clear();
            }

            Commissions context = this.createContext(instance);

            // Each pass builds a profit summary for the slice of positions from 0 to i and appends
            // its net result, so the series holds one cumulative result per position count.
            // Temporary objects are released right away.
            for(int i = this.series.size() - 1; i <= positions.positionsNr(); ++i) {
               PositionSlice positionSlice = new PositionSlice(positions, 0, i);
               PositionProfit profit = new PositionProfit(series, positionSlice, context);
               double pl = profit.getAvgPrice() - profit.getEntryCommission() - profit.getExitCommission();
               this.series.add(pl);
               profit.release();
               positionSlice.release();
            }

            // All trackers start at zero, so max is never below 0 and min never above 0. For
            // example, a series that stays positive reports a max loss of 0.
            double previousValue = 0.0D;
            double max = 0.0D;
            double min = 0.0D;
            double gainSequence = 0.0D;
            double lossSequence = 0.0D;
            double largestGain = 0.0D;
            double largestLoss = 0.0D;
            boolean positive = false;

            // Track extremes and the longest rising and falling runs of the profit series
            double currentValue;
            for(int i = 0; i <= this.series.size(); ++i) {
               currentValue = this.series.get(i);
               // NaN entries are skipped and never become previousValue.
               if (!Double.isNaN(currentValue)) {
                  if (Double.compare(currentValue,min) < 0) {
                     min = currentValue;
                  }

                  if (Double.compare(currentValue,max) > 0) {
                     max = currentValue;
                  }

                  // Example for the series 0, 5, 8, 3, 6. The first 0 equals the start and changes
                  // nothing. Then gain runs of 5 and 13 follow, then a loss run of 5 when 3
                  // follows 8, then a new gain run of 3. largestGain ends at 13 and largestLoss at
                  // 5. Equal neighbours leave both runs unchanged.
                  if (Double.compare(currentValue,previousValue) > 0) {
                     if (positive) {
                        gainSequence += currentValue - previousValue;
                     } else {
                        gainSequence = currentValue - previousValue;
                        positive = true;
                     }

                     if (Double.compare(gainSequence,largestGain) > 0) {
                        largestGain = gainSequence;
                     }
                  } else if (Double.compare(currentValue,previousValue) < 0) {
                     if (!positive) {
                        lossSequence += previousValue - currentValue;
                     } else {
                        lossSequence = previousValue - currentValue;
                        positive = false;
                     }

                     if (Double.compare(lossSequence,largestLoss) > 0) {
                        largestLoss = lossSequence;
                     }
                  }

                  previousValue = currentValue;
               }
            }

            model.setValue("is_max_profit", String.valueOf(series.fromPriceToCurrency(max)));
            model.setValue("id_max_loss", String.valueOf(series.fromPriceToCurrency(min)));
            // The largest loss is shown as a negative amount, so a run of 5 displays as -5; with
            // no falling run it shows 0.
            model.setValue("id_biggest_loss", String.valueOf(series.fromPriceToCurrency(largestLoss > 0.0D ? -largestLoss : 0.0D)));
            model.setValue("id_biggest_gain", String.valueOf(series.fromPriceToCurrency(largestGain)));
            long buyQty = positionProfit.getBuyQty();
            long sellQty = positionProfit.getSellQty();
            // Net quantity picks the text and the color. Buying 5 and selling 2 gives "Long 3" in
            // profitColor, the reverse gives "Short 3" in lossColor, and equal quantities give
            // "Breakeven" with no color.
            String qty = buyQty > sellQty ? "Long " + (buyQty - sellQty) : (buyQty < sellQty ? "Short " + (sellQty - buyQty) : "Breakeven");
            Color positionColor = neutralColor;
            if ( buyQty > sellQty ) {
               positionColor = profitColor;
            }
            else if ( buyQty < sellQty ) {
               positionColor = lossColor;
            }
            model.setValueAndColor("id_net_position", qty, positionColor);
            update = true;
         }
         catch (Throwable cause) {
            ErrorReporter.report(cause, this.getClass(), "ASummaryData - update data from " + instance);
            return false;
         }
         finally {
            // The subclass hooks decide ownership: PositionSummary releases both objects, and
            // OrderSummary releases neither.
            this.releaseSummary(positionProfit);
            this.releasePositions(positions);
         }

         return update;
      } else {
         return false;
      }
   }

   /**
    * Commissions used for every slice's profit summary: OrderSummary caches its own, and
    * PositionSummary takes the entry's.
    */
   protected abstract Commissions createContext( Object instance );

   protected abstract InstrumentAdapter getInstrument( Object instance );

   protected abstract PositionsSet getPositions( Object instance );

   protected abstract PositionProfit getSummary( Object instance );

   protected abstract void releasePositions( PositionsSet positions );

   protected abstract void releaseSummary( PositionProfit summary );
}
