/*
 * Shows orders in a sortable, read-only Swing table, chooses the cell renderer for each cell, and
 * turns mouse input into claim actions, context menus and spread-row expansion. The table listens
 * to itself as a RecordListener. Each change of sort slots builds an OrderComparator and installs
 * it on the OrdersTableModel, which does the sorting. Claim checks and claim actions go through
 * the EnltOrderMonitor, which is shared with the right-click menu. dispose detaches the listeners
 * and releases these helpers, after which orderModel and settings are null.
 */
package CVS.enlt;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OrderEntryTable extends SortableTable implements RecordListener
{
   private MouseHandler mouseHandler;
   private OrderTableRenderer defaultRenderer;
   private MatchedMarkerRenderer markerRenderer;
   private ExpandIconRenderer idRenderer;
   /**
    * Set to null by dispose; the methods that read it assume the table is still live.
    */
   OrdersTableModel orderModel;
   private OrdersTableSettings settings;
   CellTooltipController popupHandler;
   private EnltOrderMonitor menuHandler;
   OrderPopupMenu rightClickHandler;

   /**
    * The renderers and handlers are built before the listeners are attached, so the mouse handler
    * and sort callback find them ready.
    */
   public OrderEntryTable(OrdersTableModel om, ManagedColumnModel colModel, OrdersTableSettings settings)
   {
      super(om, colModel);
      this.orderModel = om;
      this.settings = settings;

      defaultRenderer = new OrderTableRenderer(settings);
      markerRenderer = new MatchedMarkerRenderer(om, settings);
      idRenderer = new ExpandIconRenderer(om, settings);

      popupHandler = new CellTooltipController(this);
      menuHandler = new EnltOrderMonitor(this);
      // The popup menu reuses the same EnltOrderMonitor as double-click, so both apply the same
      // claim rules.
      rightClickHandler = new OrderPopupMenu(this, menuHandler);

      Font tableFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      setFont(tableFont);
      this.getTableHeader().setFont(tableFont);
      setCustomRenderer(true);
      setSlotCount(1);
      setCellSelectionEnabled(true);
      // With auto-resize off, the preferred widths from the column model and setFontSize decide
      // the column sizes.
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      getTableHeader().setReorderingAllowed(false);

      mouseHandler = new MouseHandler(this);
      addMouseListener(mouseHandler);
      addMouseMotionListener(mouseHandler);

      // Registers this table for sort-slot changes, which arrive in onRecord.
      addListener( (RecordListener)this);
   }

   @Override public void dispose()
   {
      // Guarded so that a second dispose does not release the helpers twice.
      if (isDisposed()) return;

      removeListener(this);
      removeMouseListener(mouseHandler);
      removeMouseMotionListener(mouseHandler);
      mouseHandler = null;
      orderModel = null;
      rightClickHandler.release();
      if (menuHandler != null)
    	  menuHandler.release();
      if (popupHandler!=null )
    	  popupHandler.release();
      settings = null;
      
      super.dispose();
   }

   @Override public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return false;
   }

   @Override public TableCellRenderer getCellRenderer(int row, int column)
   {
      // Renderer choice depends on the column id and, for "Id", on the row's order. Only
      // SpreadOrder rows get the expand icon; other rows fall back to the default renderer.
      if (orderModel.getColumnIdentifier(column) == "MatchingMarker")
         return markerRenderer;
      else if (orderModel.getColumnIdentifier(column) == "Id")
      {
         EnltOrder order = orderModel.getOrder(row);
         if (order != null && order instanceof SpreadOrder)
            return idRenderer;
      }
      return defaultRenderer;
   }

   @Override public boolean editCellAt(int row, int column, EventObject event)
   {
      try
      {
         if (event instanceof MouseEvent)
         {
            MouseEvent me = (MouseEvent) event;
            String colId = orderModel.getColumnIdentifier(column);
            if (colId == "Id")
            {
               EnltOrder order = orderModel.getOrder(row);
               if (order != null && order instanceof SpreadOrder)
               {
                  SpreadOrder spreadOrder = (SpreadOrder) order;
                  // The expand toggle is a 10x10 box at the left edge of the Id cell, centred
                  // vertically. Example: a 20-pixel-high cell with r.y 40 gives y = 40 + (20 - 10)
                  // / 2 = 45, so clicks with y from 45 to 54 hit the box.
                  Rectangle r = getCellRect(row, column, true);
                  int w = 10;
                  int h = 10;
                  int x = r.x;
                  int y = r.y + (r.height - h)/2;
                  int mx = me.getX();
                  int my = me.getY();
                  if (mx >= x && mx < x + w && my >= y && my < y + h)
                  {
                     // A hit consumes the event and flips the spread's expanded state in the
                     // model; returning false means no editor is started.
                     me.consume();
                     boolean expanded = orderModel.isExpanded(spreadOrder);
                     orderModel.setExpanded(spreadOrder, !expanded);
                     return false;
                  }
               }
            }
         }
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "ENLT - click on the cell");
      }
      // Clicks outside the box, and any failure above, go on to the standard handling;
      // isCellEditable is always false, so no editor opens here either.
      return super.editCellAt(row, column, event);
   }

   private void handleDoubleClick(Point click)
   {
      try
      {
         int row = rowAtPoint(click);
         if (row < 0) return;

         int col = columnAtPoint(click);
         if (col < 0) return;

         EnltOrder order = orderModel.getOrder(row);
         if (order == null) return;

         // Orders the monitor cannot claim are ignored. A double-click on the Id cell of a spread
         // is skipped because that cell is used for expanding.
         if (!menuHandler.canClaim(order))
        	 return;
         else if (orderModel.getColumnIdentifier(col) == "Id"
        		 && order instanceof SpreadOrder)
        	 return;

         // The claim is queued on the monitor, not run on the event thread here.
         OrderAction2 claimAction = menuHandler.newClaimAction(order);
         
         menuHandler.enqueue(claimAction);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "ENLTOM - double click on table");
      }
   }

   private void handleRightClick(Point click)
   {
      try
      {
         int row = rowAtPoint(click);
         if (row < 0) return;

         int col = columnAtPoint(click);
         if (col < 0) return;

         EnltOrder order = orderModel.getOrder(row);
         if (order == null)
            return;

         // The menu opens only for claimable orders, at the click point in table coordinates.
         if (menuHandler.canClaim(order))
            rightClickHandler.showPopup(order, click.x, click.y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "ENLTOM - right click on table");
      }
   }

   @Override public void onRecord(SortableTable st)
   {
      try
      {
         String col1 = st.getSlotColumn(ColumnSlot.FIRST);
         String col2 = st.getSlotColumn(ColumnSlot.SECOND);
         String col3 = st.getSlotColumn(ColumnSlot.THIRD);
         SortOrder3 order1 = st.getSlotOrder(ColumnSlot.FIRST);
         SortOrder3 order2 = st.getSlotOrder(ColumnSlot.SECOND);
         SortOrder3 order3 = st.getSlotOrder(ColumnSlot.THIRD);
         // With no sort columns, or all three slots UNSORTED, the comparator is cleared so the
         // model stops sorting.
         if (col1 == null && col2 == null && col3 == null)
         {
            orderModel.setComparator((ObjectComparator)null);
            return;
         }
         if ( order1.equals(SortOrder3.UNSORTED) &&
              order2.equals(SortOrder3.UNSORTED)  && order3.equals(SortOrder3.UNSORTED))
         {
            orderModel.setComparator((ObjectComparator)null);
            return;
         }
         // Translate any impl columns to external, which is what this
         // column model expects.
         OrderEntryColumnModel cm = orderModel.getColumnModel();
         // Slot columns may carry localized identifiers; columnIdFor maps them back to the plain
         // names that OrderComparator matches on.
         col1 = cm.columnIdFor(col1);
         col2 = cm.columnIdFor(col2);
         col3 = cm.columnIdFor(col3);
         OrderComparator comparator = new OrderComparator(col1,col2,col3,order1,order2,order3);
         orderModel.setComparator(comparator);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "ENLTOM - sort direction changed");
      }
   }

   @Override public void setFontSize(int newSize)
   {
      int oldSize = super.getFontSize();
      if (oldSize != newSize)
      {
         // Column widths scale with the font. Example: going from 12 to 15 gives f = 1.25, so a
         // 150-pixel column becomes Math.round(187.5) = 188. The widths are changed before the new
         // size is passed to the superclass.
         float f = (float)newSize / oldSize;

         for (int i = 0 ; i < getColumnCount() ; i++)
         {
            TableColumn col = getColumnModel().getColumn(i);
            int w = col.getPreferredWidth();
            col.setPreferredWidth(Math.round(w * f));
         }

         super.setFontSize(newSize);
      }
   }
   
   @Override public void setRowHeight(int rowHeight)
   {
      // Adds the configured row gap to every requested height. While settings is null (before the
      // constructor sets it, or after dispose) the height passes through unchanged.
      if (settings != null)
         rowHeight += settings.getRowGapHeight();
      super.setRowHeight(rowHeight);
   }

   public void refreshOrders()
   {
      // Reloading and clearing are both delegated to the model's start and stop.
      orderModel.start();
   }

   public void clearOrders()
   {
      orderModel.stop();
   }
}
