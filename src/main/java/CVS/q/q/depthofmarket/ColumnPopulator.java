/*
 * Rebuilds the depth-of-market column layout from the owner's settings: it fills the owner's work
 * queue with column names, then recreates the table columns in queue order and refreshes the
 * headers. Bid, ask and their sizes form the core. Each optional pair puts its bid column at
 * position 0 and its ask column at the end, so later pairs wrap earlier ones symmetrically. Order
 * and profit/loss columns depend on a premium account.
 */
package CVS.q.q.depthofmarket;

import CVS.FeatureGate;
import CVS.properties.Property;
import CVS.util.RunnableTask;

import java.util.Objects;

class ColumnPopulator extends RunnableTask {

   final DepthOfMarketTableModel owner;

   ColumnPopulator(DepthOfMarketTableModel o) {
      super();
      Objects.requireNonNull(o);
      owner = o;
   }

   @Override
   public void execute() {
      // Starting from an empty queue keeps repeated runs from duplicating column names.
      owner.workQueue.clear();

      owner.workQueue.add("bidSize");
      owner.workQueue.add("bid");
      owner.workQueue.add("ask");
      owner.workQueue.add("askSize");

      boolean showCum = owner.owner.getBoolean("Show Cumulative Columns");
      if (showCum) {
         owner.workQueue.insert("cumulativeBid", 0);
         owner.workQueue.add("cumulativeAsk");
      }

      boolean showMiniChart = owner.owner.getBoolean("Show Mini Chart");

      if (FeatureGate.hasPremiumAccount()) {
         boolean showOrders = owner.owner.getBoolean("Show Orders");
         if (showOrders) {
            if (showMiniChart) {
               owner.workQueue.insert("miniChartBid", 0);
               owner.workQueue.add("miniChartAsk");
            }
            owner.workQueue.insert("bidOrders", 0);
            owner.workQueue.add("askOrders");
         } else {
            if (showMiniChart) {
               owner.workQueue.insert("miniChartBid", 0);
               owner.workQueue.add("miniChartAsk");
            }
         }

         boolean showPL = owner.owner.getBoolean("Show Profit/Loss");
         if (showPL) {
            owner.workQueue.insert("bidPL", 0);
            owner.workQueue.add("askPL");
         }
      } else {
         if (showMiniChart) {
            owner.workQueue.insert("miniChartBid", 0);
            owner.workQueue.add("miniChartAsk");
         }
      }

      Property qProperty = owner.owner.getSettings().getProperty("Show Volume Column");
      // The value is unboxed, so this property must hold a non-null Boolean.
      if ((Boolean) qProperty.getValue()) {
         owner.workQueue.add("askVolume");
         owner.workQueue.insert("bidVolume", 0);
      }


      qProperty = owner.owner.getSettings().getProperty("Show Trades Column");
      if ((Boolean) qProperty.getValue()) {
         owner.workQueue.add("askTicks");
         owner.workQueue.insert("bidTicks", 0);
      }


      // With every option on and a premium account the order becomes bidTicks, bidVolume, bidPL,
      // bidOrders, miniChartBid, cumulativeBid, bidSize, bid, ask, askSize, cumulativeAsk,
      // miniChartAsk, askOrders, askPL, askVolume, askTicks, each added at its queue index.
      owner.columns.clearColumns();
      for (int i = 0; i < owner.workQueue.size(); i++) {
         owner.columns.addColumn((String) owner.workQueue.get(i), i);
      }
      owner.view.refreshHeaders();
   }
}
