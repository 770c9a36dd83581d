/*
 * Remembers the trading id of the row selected in whichever of two trade tables is the current
 * tab. When a result for that id arrives, it switches the tabbed pane to the target panel and
 * selects the result's history key there. Watchers on both tables' selection models and a tab
 * listener are attached in the constructor and detached in release. updateSelection and
 * handleResult share the pending id and touch it only under the object's lock.
 */
package CVS.algo.ui2;

import CVS.LifecycleObject;
import CVS.H.chart.history.HistoryKey;
import CVS.algo.install.SplitTradePanel;
import CVS.algo.install.TradeTablePanel;
import CVS.algo.install.TradingTablesPanel;
import CVS.bots.table.CommandTable;
import CVS.tabs.ScrollableTabbedPane;
import CVS.tabs.ToolbarListener;

import qst.trading.bridge.ITradingId;

class TradeIdTracker extends LifecycleObject implements ToolbarListener {
   private ScrollableTabbedPane registry;
   private TradingTablesPanel firstTable;
   private TradeTablePanel secondTable;
   private SplitTradePanel target;
   private SelectionWatcher firstListener;
   private SelectionWatcher secondListener;
   private ITradingId selectedId;
   /**
    * Set and read only through suspend, resume and isSuspended; volatile so a change made on one
    * thread is seen by reads on another.
    */
   private volatile boolean suspended;

   public TradeIdTracker(ScrollableTabbedPane registry, TradingTablesPanel firstTable, TradeTablePanel secondTable, SplitTradePanel target) {
      this.registry = registry;
      this.firstTable = firstTable;
      this.secondTable = secondTable;
      this.target = target;
      this.firstListener = new SelectionWatcher(this, firstTable);
      firstTable.getTradeTable().getSelectionModel().addListSelectionListener(this.firstListener);
      this.secondListener = new SelectionWatcher(this, secondTable);
      secondTable.getOrderTable().getSelectionModel().addListSelectionListener(this.secondListener);
      registry.addTabListener(this);
   }

   @Override
   public void release() {
      // A second release returns here, so listeners are not removed twice and the nulled fields
      // are not touched.
      if (!this.isReleased2()) {
         super.release();
         // Clearing the id first makes a late handleResult stop at its null check instead of
         // reaching the nulled registry and target.
         this.selectedId = null;
         this.firstTable.getTradeTable().getSelectionModel().removeListSelectionListener(this.firstListener);
         this.firstTable = null;
         this.secondTable.getOrderTable().getSelectionModel().removeListSelectionListener(this.secondListener);
         this.secondTable = null;
         this.registry.removeTabListener(this);
         this.registry = null;
         this.target = null;
      }
   }

   public void suspend() {
      this.suspended = true;
   }

   public void resume() {
      this.suspended = false;
   }

   public boolean isSuspended() {
      return this.suspended;
   }

   public void handleResult(ITradingId id, HistoryKey historyKey) {
      synchronized(this) {
         // only a result for the trade that is still selected is shown
         if (this.selectedId != null) {
            if (id.equals(this.selectedId)) {
               this.registry.setSelectedComponent(this.target);
               this.target.selectRow(historyKey);
               // Cleared after a match so a repeated result for the same id does not switch tabs
               // again.
               this.selectedId = null;
            }

         }
      }
   }

   void updateSelection(Object selectedTab) {
      CommandTable orderTable = null;
      // Tabs are matched by identity: any tab other than the two tables leaves orderTable null, so
      // selectedRow becomes -1 and the pending id is cleared.
      if (selectedTab == this.firstTable) {
         orderTable = this.firstTable.getTradeTable();
      } else if (selectedTab == this.secondTable) {
         orderTable = this.secondTable.getOrderTable();
      }

      synchronized(this) {
         int selectedRow = orderTable == null ? -1 : orderTable.getSelectedRow();
         if (selectedRow >= 0) {
            this.selectedId = orderTable.getTableModel().getBot(selectedRow).getTradingId();
         } else {
            this.selectedId = null;
         }

      }
   }

   @Override
   public void onItemAdded(String id) {
      this.updateSelection(this.registry.getSelectedComponent());
   }

   @Override
   public void onItemRemoved(String id) {
   }

   @Override
   public void onItemSelected(String id) {
   }

   @Override
   public void onItemRenamed(String oldId, String newId) {
   }

   @Override
   public void onCleared() {
   }
}
