/*
 * Turns mouse events over monitor table cells into order entry popup menus. Each show method
 * resolves the graphical item under the pointer through the table's MonitorDataModel, picks the
 * row's contract and a menu model value for it, then shows one shared popup at the click point.
 * The popup is built lazily on first use, and only when an account is active and the order entry
 * API is available; otherwise the show methods return without showing anything.
 */
package CVS.monitor.model.quote;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.instruments.InstrumentUtils;
import CVS.monitor.ui.MonitorTable;
import CVS.monitor.model.MonitorDataModel;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.workspace.PopupMenuContributor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Optional;

/**
 * Mouse handling for the quotes monitor. Shows the order entry popup
 * menu for the item under the mouse, including buy and sell menus
 * for the order levels.
 */
public class MonitorMouseHandler extends LifecycleObject {

   /**
    * Created once by ensureMenu and reused for every later menu; stays null while no account or
    * order entry API is available.
    */
   private OrderEntryPopupMenu popupMenu;
   private final MonitorTable table;
   private OrderEntryCellRenderer selector;

   private final PopupMenuContributor container;

   public MonitorMouseHandler(PopupMenuContributor container, MonitorTable table) {
      this.container = container;
      this.table = table;
   }

   @Override
   public void release() {
      if (popupMenu != null && FeatureGate.hasActiveAccount()) {
         selector = null;
      }
   }

   /**
    * The menu model value depends on the hit item: a position shows its net position snapshot, an
    * order level shows the instrument's combined orders, and any other item, or a position without
    * a snapshot, shows the contract itself.
    */
   public void showMenu(MouseEvent e) {
      final Optional<GraphicalItem> itemOpt = findTarget(e);
      if (!itemOpt.isPresent()) {
         return;
      }
      final GraphicalItem item = itemOpt.get();
      // find row
      final int row = table.rowAtPoint(e.getPoint());
      final MonitorDataModel model = table.getMonitorModel().getQuoteData();
      final Contract instrument = model.getInstrumentAt(row);
      NetPosition pos = null;
      ObjectList<CVSOrder> orders = null;
      if (item instanceof GraphicalPosition) {
         pos = OeUtils.getSnapshot(instrument);
      } else if (item instanceof GraphicalOrder) {
         orders = OeUtils.combineQuotes(instrument);
      }
      ensureMenu();
      if (popupMenu == null) {
         return;
      }
      if (pos == null && orders == null) {
         popupMenu.setModelValue(instrument);
      } else {
         final Object model2 = pos == null ? orders.getView() : pos;
         popupMenu.setModelValue(model2);
      }
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
   }

   /**
    * Opens only when the pointer is over an order level; the menu then lists just the row's orders
    * whose side is buy.
    */
   public void showBuyMenu(MouseEvent e) {
      if (!isSummaryTarget(e)) {
         return;
      }
      // find row
      final int row = table.rowAtPoint(e.getPoint());
      final MonitorDataModel model = table.getMonitorModel().getQuoteData();
      final Contract instrument = model.getInstrumentAt(row);
      final ObjectList<CVSOrder> orders = OeUtils.filterQuotes(instrument, order -> order.getBuySell() == Side.BUY);
      ensureMenu();
      if (popupMenu == null) {
         return;
      }
      popupMenu.setModelValue(orders.getView());
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
   }

   /**
    * Mirror of showBuyMenu, keeping only orders on the sell side.
    */
   public void showSellMenu(MouseEvent e) {
      if (!isSummaryTarget(e)) {
         return;
      }
      // find row
      final int row = table.rowAtPoint(e.getPoint());
      final MonitorDataModel model = table.getMonitorModel().getQuoteData();
      final Contract instrument = model.getInstrumentAt(row);
      final ObjectList<CVSOrder> orders = OeUtils.filterQuotes(instrument, order -> order.getBuySell() == Side.SELL);
      ensureMenu();
      if (popupMenu == null) {
         return;
      }
      popupMenu.setModelValue(orders.getView());
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
   }

   private void ensureMenu() {
      if (popupMenu != null) {
         return;
      }
      if (!FeatureGate.hasActiveAccount()) {
         return;
      }
      final OrderEntryAPI client = OrderEntryAPI.getInstance();
      if (client != null) {
         final ActionPermissionChecker ordersManager = client.getOrdersManager();
         popupMenu = new OrderEntryPopupMenu(ordersManager);
         popupMenu.addActionHandler(new OrderMenu());
         // The popup keeps its items and is not removed when hidden, so the same instance can be
         // shown again by the next event.
         popupMenu.setRemoveOnHide(false);
         popupMenu.setKeepItems(true);
         final DefaultMenuModel model = new DefaultMenuModel("EQT Monitor");
         model.setMode(MenuMode.QUOTES_MONITOR);
         popupMenu.setModelAndRefresh(model);
         selector = new OrderEntryCellRenderer();
         // The renderer reads cells from the current monitor model through getCell.
         selector.setModel(table.getMonitorModel().getQuoteData()::getCell);
         // The menu is handed to the container only once, because later calls return at the null
         // check above.
         container.contributePopupMenu(popupMenu);
      }
   }

   private boolean isSummaryTarget(MouseEvent e) {
      final Optional<GraphicalItem> item = findTarget(e);
      if (!item.isPresent()) {
         return false;
      }
      return item.get() instanceof GraphicalOrder;
   }

   /**
    * The column comes from the x position and the row from the point. The cell is the row's order
    * entry collection, and the item inside it is searched with coordinates clamped to the table's
    * columns and rows.
    */
   private Optional<GraphicalItem> findTarget(MouseEvent e) {
      final Point point = e.getPoint();
      final int col = table.getColumnModel().getColumnIndexAtX(point.x);
      // find row
      final int row = table.rowAtPoint(point);
      final MonitorDataModel model = table.getMonitorModel().getQuoteData();
      final GraphicalItemCollection rowData = model.getCell(row, col);
      if (rowData == null) {
         return Optional.empty();
      }
      return Optional.ofNullable(rowData.findItemAt(
            InstrumentUtils.clampToColumns(e.getX(), table.getColumnModel()),
            InstrumentUtils.clampToRows(e.getY(), table)));
   }
}
