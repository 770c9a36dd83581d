package CVS.q.q.depthofmarket;

import CVS.FeatureGate;
import CVS.properties.Property;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Rebuilds the column layout from the current settings, then maps each column name to its index.
 */
class ColumnPopulator extends RunnableTask {

   final DepthOfMarketTableModel owner;

   ColumnPopulator(DepthOfMarketTableModel o) {
      super();
      Objects.requireNonNull(o);
      owner = o;
   }

   @Override
   public void execute() {
      // The queue is cleared first so that running this again does not stack columns.
      owner.workQueue.clear();

      owner.workQueue.addColumn("bidSize");
      owner.workQueue.addColumn("bid");
      owner.workQueue.addColumn("ask");
      owner.workQueue.addColumn("askSize");

      // Each optional pair puts its bid column at index 0 and appends its ask column, so pairs
      // added later sit further out and the layout stays mirrored around bid/ask. With every
      // option on, the left side reads bidTicks, bidVolume, bidPL, bidOrders, miniChartBid,
      // cumulativeBid, bidSize, bid.
      boolean showCum = owner.owner.getBoolean("Show Cumulative Columns");
      if (showCum) {
         owner.workQueue.insertColumn("cumulativeBid", 0);
         owner.workQueue.addColumn("cumulativeAsk");
      }

      boolean showMiniChart = owner.owner.getBoolean("Show Mini Chart");

      if (FeatureGate.hasPremiumAccount()) {
         boolean showOrders = owner.owner.getBoolean("Show Orders");
         if (showOrders) {
            if (showMiniChart) {
               owner.workQueue.insertColumn("miniChartBid", 0);
               owner.workQueue.addColumn("miniChartAsk");
            }
            owner.workQueue.insertColumn("bidOrders", 0);
            owner.workQueue.addColumn("askOrders");
         } else {
            if (showMiniChart) {
               owner.workQueue.insertColumn("miniChartBid", 0);
               owner.workQueue.addColumn("miniChartAsk");
            }
         }

         boolean showPL = owner.owner.getBoolean("Show Profit/Loss");
         if (showPL) {
            owner.workQueue.insertColumn("bidPL", 0);
            owner.workQueue.addColumn("askPL");
         }
      } else {
         if (showMiniChart) {
            owner.workQueue.insertColumn("miniChartBid", 0);
            owner.workQueue.addColumn("miniChartAsk");
         }
      }

      Property qProperty = owner.owner.getSettings().getProperty("Show Volume Column");
      if ((Boolean) qProperty.getValue()) {
         owner.workQueue.addColumn("askVolume");
         owner.workQueue.insertColumn("bidVolume", 0);
      }


      qProperty = owner.owner.getSettings().getProperty("Show Trades Column");
      if ((Boolean) qProperty.getValue()) {
         owner.workQueue.addColumn("askTicks");
         owner.workQueue.insertColumn("bidTicks", 0);
      }


      // The name-to-index map is filled only after the queue is final, so each index equals the
      // column's position.
      owner.columns.clear();
      for (int i = 0; i < owner.workQueue.size(); i++) {
         owner.columns.put(owner.workQueue.getColumn(i), i);
      }
      owner.view.refresh();
   }
}
