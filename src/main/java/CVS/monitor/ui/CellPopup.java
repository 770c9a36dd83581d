/*
 * Shows a tooltip popup beside a monitor table cell while the pointer is over an order entry item
 * or a buy or sell level. showPopupAt finds the item for the given region name and skips redisplay
 * while the same item's popup is open. Otherwise it rebuilds the popup window around the shared
 * PopupContent and places it on screen to the left of the cell.
 */
package CVS.monitor.ui;

import CVS.LifecycleObject;
import CVS.instruments.InstrumentUtils;
import CVS.monitor.model.MonitorDataModel;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.order.tooltip.Tooltip;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class CellPopup extends LifecycleObject {
   private static final Logger LOGGER = Logger.getLogger(CellPopup.class.getSimpleName());

   static {
      final ConsoleHandler console = new ConsoleHandler();
      LOGGER.addHandler(console);
      LOGGER.setLevel(Level.OFF);
      LOGGER.setUseParentHandlers(false);
   }

   private static final Border blackBorder;
   private static final Border emptyBorder;
   private static final CompoundBorder popupBorder;

   static {
      blackBorder = BorderFactory.createLineBorder(Color.BLACK);
      emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
      popupBorder = BorderFactory.createCompoundBorder(blackBorder, emptyBorder);
   }

   /**
    * Item found by the last showPopupAt call, compared with the next one to avoid rebuilding the
    * popup while the pointer stays on it.
    */
   private GraphicalItem lastHit;
   private final PopupContent content;
   private PopupWindow popup;
   private final MonitorTable table;

   public CellPopup(MonitorTable table) {
      this.table = table;
      this.content = new PopupContent();
   }

   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      content.dispose();
      hidePopup();
      super.release();
   }

   public void showPopupAt(String name, Point pointOnScreen) {
      final int row = table.rowAtPoint(pointOnScreen);
      // The view column under the point is converted to its model index before the cell is
      // fetched.
      final int col = table.getColumnModel().getColumn(table.columnAtPoint(pointOnScreen)).getModelIndex();
      final GraphicalItem target = findTarget(name, pointOnScreen, row, col);
      if (target == null) {
         hidePopup();
         return;
      }
      // this allows us to show the tooltip whenever we re-enter the element,
      // but prevents the panel from flashing when we remain over a tooltip
      if (updateTarget(target)) {
         return;
      }
      showContent(row, col, target.getRenderer());
   }

   /**
    * "order entry" searches the row's collection with clamped coordinates, the other two names
    * give the row's buy or sell levels directly, and any other name gives null, which hides the
    * popup.
    */
   private GraphicalItem findTarget(String name, Point pointOnScreen, int row, int col) {
      final MonitorDataModel model = table.getMonitorModel().getQuoteData();
      switch (name) {
         case "order entry":
            GraphicalItemCollection rowData = model.getCell(row, col);
            if (rowData == null) {
               hidePopup();
               return null;
            }
            return rowData.findItemAt(
                  InstrumentUtils.clampToColumns(pointOnScreen.x, table.getColumnModel()),
                  InstrumentUtils.clampToRows(pointOnScreen.y, table));
         case "buy orders":
            return model.getHeaderCell(row, col);
         case "sell orders":
            return model.getFooterCell(row, col);
         default:
            return null;
      }
   }

   /**
    * Returns true when nothing new must be shown: the same item with an open popup, or an item
    * without a renderer, which also hides the popup. lastHit is updated first, so once the popup
    * is hidden the same item shows again.
    */
   private boolean updateTarget(GraphicalItem target) {
      final boolean sameTarget = target.equals(lastHit);
      lastHit = target;
      if (sameTarget && popup != null) {
         return true;
      }
      if (target.getRenderer() == null) {
         hidePopup();
         return true;
      }
      return false;
   }

   private void showContent(int row, int col, Tooltip renderer) {
      if (renderer == null) {
         return;
      }
      renderer.setBorderVisible(false);
      content.setData(renderer);
      if (popup != null) {
         hidePopup();
      }
      popup = createPopup();
      final Component comp = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
      // Without an enclosing scroll pane the new window is created but not shown.
      if (!(comp instanceof JScrollPane)) {
         return;
      }
      final JScrollPane scrollPane = (JScrollPane) comp;
      final Rectangle cellPosition = toViewportRect(scrollPane, table.getCellRect(row, col, true));
      final Rectangle parentWindow = scrollPane.getTopLevelAncestor().getBounds();
      final Dimension popupSize = popup.getSize();
      // The x is reassigned just below to the cell's left edge minus the popup width, for example
      // 400 - 150 = 250, so the popup sits left of the cell.
      final Point location = new Point(cellPosition.x + cellPosition.width, cellPosition.y);
      // relocate to the left of the cell.
      location.x = cellPosition.x - (int) popupSize.getWidth();
      // bottom edge outside of window? then move it up.
      if (location.y + popupSize.height > parentWindow.y + parentWindow.height) {
         location.y = parentWindow.y + parentWindow.height - popupSize.height;
      }
      popup.showAtXY(table, location.x, location.y);
   }

   private PopupWindow createPopup() {
      final PopupWindow popup = new PopupWindow();
      popup.setBackground(Color.ORANGE);
      popup.setBorder(popupBorder);
      popup.add(content);
      popup.onAction();
      return popup;
   }

   /**
    * Converts table coordinates to screen coordinates by removing the scroll offset and adding the
    * viewport's screen origin. For example, x 300 with view x 100 and the viewport at screen x 50
    * gives 250.
    */
   private static Rectangle toViewportRect(JScrollPane scrollPane, Rectangle r) {
      final Rectangle viewRect = scrollPane.getViewport().getViewRect();
      final Rectangle viewportRect = new Rectangle(r.x - viewRect.x, r.y - viewRect.y, r.width, r.height);
      final Point location = scrollPane.getViewport().getLocationOnScreen();
      final Rectangle result = new Rectangle(
            viewportRect.x + location.x,
            viewportRect.y + location.y,
            r.width,
            r.height);
      return result;
   }

   /**
    * May be called with no popup open; the field is then just left null.
    */
   public synchronized void hidePopup() {
      if (popup != null) {
         popup.hide();
         popup.dispose();
      }
      popup = null;
   }

}
