/*
 * Hosts a depth-of-market table for one contract and turns clicks on it into orders. Quote, mode
 * and price-source changes go to DomTableModel, which applies them through queued tasks, while the
 * quote text goes straight to the table's overlay. A click passes gate and click-count checks in
 * handleBuyClick or handleSellClick, which pick side, trigger and the row's price, and placeOrder
 * builds the order and executes it on the order-entry session.
 */
package CVS.contractview;

import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.properties.PropertyContainer;
import CVS.quotes.BookMode;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.action.Action2;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

class DomPanel extends ModelHolderPanel {
   /**
    * Read and incremented by each DomTableModel to build its context name.
    */
   static int instanceCount = 0;
   /**
    * Package-visible because DomTable reads prices and the quote through its owner.
    */
   DomTableModel model4;
   private DomTable table;
   private DomMouseHandler mouseHandler;

   public DomPanel(ViewContext context, ColorRole source) {
      super(context);
      model4 = new DomTableModel(this, source);
      table = new DomTable(this, model4, context.getTheme());
      mouseHandler = new DomMouseHandler(this);
      table.addMouseListener(mouseHandler);
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(table);
      add(Box.createVerticalGlue());
      setOpaque(false);
   }

   @Override
   public void dispose() {
      if (canClose()) {
         return;
      }

      // The listener is detached before the table is disposed; markDirty then unsubscribes the
      // model from its book and releases its cache.
      table.removeMouseListener(mouseHandler);
      mouseHandler = null;
      table.dispose();
      model4.markDirty();
      super.dispose();
   }

   public void setQuote(Contract quote) {
      model4.setQuote(quote);
      table.getOverlay().setText(quote);
   }

   /**
    * Puts the strategy in the overlay text; the table keeps showing its quote.
    */
   public void setStrategy(Strategy strategy) {
      table.getOverlay().setText(strategy);
   }

   public Contract getQuote() {
      return model4.getQuote();
   }

   public void setMode(BookMode mode) {
      model4.setMode(mode);
   }

   final void handleBuyClick(Point point, int count) {
      // rowAtPoint and columnAtPoint return -1 for a point outside the cells. The settings
      // instrument is set before the gate and header-row checks, so clicks that place no order
      // still change it.
      int row = table.rowAtPoint(point);
      if (row < 0) {
         return;
      }

      int col = table.columnAtPoint(point);
      if (col < 0) {
         return;
      }

      Contract quote = model4.getQuote();
      getModel().getSettings().setInstrument(quote);

      if (!FeatureGate.hasPremiumAccount() || !FeatureGate.isPaperTradingFull()) {
         return;
      }
      // Row 0 holds the column headers
      if (row < 1) {
         return;
      }

      // With single-click placing on, any count passes; with it off, count 1 is dropped and other
      // counts pass only if double-click placing is on. Both values are unboxed, so each property
      // must hold a non-null Boolean.
      PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
      boolean clickEnabled = (boolean) ((Boolean) settings.getProperty("Place order by single-clicking").getValue());
      if (!clickEnabled && count == 1) {
         return;
      }
      boolean doubleClickEnabled = (boolean) ((Boolean) settings.getProperty("Place order by double-clicking").getValue());
      if (!clickEnabled && !doubleClickEnabled) {
         return;
      }

      double price = Double.NaN;
      Object contract = null;
      StopTrigger triggerType = StopTrigger.AT_MARKET;
      Side side;
      StopTrigger trigger;

      // Bid columns (codes 0 and 1) use the row's bid price with BELOW_MARKET, ask columns (2 and
      // 3) the ask price with ABOVE_MARKET; the price is NaN while no book is loaded.
      if (col == DomColumn.BID_PRICE.getCode() || col == DomColumn.BID_SIZE.getCode()) {
         side = Side.BUY;
         price = this.model4.getBidPrice(row);
         trigger = StopTrigger.BELOW_MARKET;
      } else if (col == DomColumn.ASK_PRICE.getCode() || col == DomColumn.ASK_SIZE.getCode()) {
         side = Side.BUY;
         price = this.model4.getAskPrice(row);
         trigger = StopTrigger.ABOVE_MARKET;
      } else {
         return;
      }

      this.placeOrder(row, col, trigger, side, price);
   }

   void handleSellClick(Point point, int count) {
      // Here the gate is checked first and no instrument is set; row < 1 drops misses and the
      // header row together.
      if (!FeatureGate.hasPremiumAccount() || !FeatureGate.isPaperTradingFull()) {
         return;
      }

      int row = table.rowAtPoint(point);
      if (row < 1) {
         return;
      }

      int col = table.columnAtPoint(point);
      if (col < 0) {
         return;
      }

      PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
      boolean clickEnabled = (boolean) ((Boolean) settings.getProperty("Place order by single-clicking").getValue());
      if (!clickEnabled && count == 1) {
         return;
      }
      boolean doubleClickEnabled = (boolean) ((Boolean) settings.getProperty("Place order by double-clicking").getValue());
      if (!clickEnabled && !doubleClickEnabled) {
         return;
      }

      double price = Double.NaN;
      Object orderExpiry = null;
      StopTrigger trigger = StopTrigger.AT_MARKET;
      Side side;
      StopTrigger type;

      // Same column mapping as the buy path, with Side.SELL.
      if (col == DomColumn.BID_PRICE.getCode() || col == DomColumn.BID_SIZE.getCode()) {
         side = Side.SELL;
         price = this.model4.getBidPrice(row);
         type = StopTrigger.BELOW_MARKET;
      } else if (col == DomColumn.ASK_PRICE.getCode() || col == DomColumn.ASK_SIZE.getCode()) {
         side = Side.SELL;
         price = this.model4.getAskPrice(row);
         type = StopTrigger.ABOVE_MARKET;
      } else {
         return;
      }

      this.placeOrder(row, col, type, side, price);
   }

   private void placeOrder(int row, int col, StopTrigger triggerType, Side side, double price) {
      Contract quote = this.getQuote();
      // The default account is resolved for the current quote and trigger; with no account the
      // event's user is null.
      AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quote, triggerType));
      MessageView user = account != null ? account.getDescriptor() : null;
      MultiLegOrder order = OrderEntryFactory.buildOrder(account, triggerType, side, quote, price);
      // buildOrder may return null, and then nothing is sent. The event text names the column
      // label and table row, e.g. "DS-OUTRIGHTS -> Ask Price column at row 2".
      if (order != null) {
         OrderEvent parent = new OrderEvent(user, "DS-OUTRIGHTS -> " + DomColumn.fromCode(col) + " column at row " + row, "user action", CVSModulesFactory.dataSuiteName);
         Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, account, order, null, parent);
         OrderEntryAPI.getInstance().getSession().execute(action, null);
      }
   }

   public void setPriceSource(ColorRole source) {
      model4.setPriceSource(source);
   }

   public void setOverlayVisible(boolean visible) {
      table.getOverlay().setTextVisible(visible);
   }

   @Override
   public void refresh() {
      // A full data change repaints every cell before the theme is reapplied.
      model4.fireTableDataChanged();
      table.refreshTheme();
   }
}
