/*
 * A Swing panel that lays out and paints a row of OptionColumn cells, two for each related
 * contract record in the model. rebuild creates the columns and sizes them in character units;
 * updateBounds converts that layout to pixels through the zoom, and applyRecords fills each column
 * from its record. paintComponent paints the first columnCount columns under desktop rendering
 * hints. Mouse events are forwarded to the columns. Column updates come back through
 * HeadersUpdater into fireUpdates, which notifies the registered SimpleListeners, and attachCells
 * makes the panel the target for column repaint regions.
 */
package CVS.options.allmonths;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.contract.TimeBasis;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;

public class HeadersPanel extends ComponentPanel implements RepaintListener {
   private ObjectList cells;
   private ColumnFontInfo zoom;
   /**
    * rebuild sets this to two columns per record, and paintComponent loops up to it; clearing the
    * cells does not reset it.
    */
   private int columnCount;
   private AllMonthsDataModel model;
   private Security selection;
   private StaleEntryReaper reaper;
   private ChartSettings settings;
   private ObjectList updateListeners;
   /**
    * This relay is given to every column as its update listener, so column events end up in
    * fireUpdates.
    */
   private HeadersUpdater repaintRelay;
   // layout in character units
   private Rectangle dimensions;
   // layout in pixels, derived from dimensions
   private Rectangle pixelBounds;
   private Font baseFont;
   private Font boldFont;

   public HeadersPanel(ChartSettings settings, ColumnFontInfo zoom, AllMonthsDataModel model, StaleEntryReaper reaper) {
      this.reaper = reaper;
      this.settings = settings;
      this.model = model;
      this.repaintRelay = new HeadersUpdater(this);
      this.updateListeners = new ObjectList(1);
      this.setBorder(BorderFactory.createLineBorder(ChartColors.borderColor));
      this.setVisible(false);
      this.cells = new ObjectList(10);
      this.zoom = zoom;
      this.baseFont = this.getFont();
      this.boldFont = FontFactory.deriveFontByStyle(this.baseFont, FontStyle.STYLE_BOLD);
      this.pixelBounds = new Rectangle();
      this.dimensions = new Rectangle();
   }

   @Override
   public void dispose() {
      // Returns early when canClose() reports true. Otherwise it drops the layout state, disposes
      // every column and then releases the list.
      if (this.canClose()) {
         return;
      }

      this.dimensions = null;
      this.pixelBounds = null;
      this.zoom = null;

      // Columns are disposed while the list still holds them, before the list itself is released.
      for (int i = 0; i < this.cells.size(); ++i) {
         ((OptionColumn)this.cells.get(i)).dispose();
      }

      this.cells.release();
      this.cells = null;
      this.model = null;
      this.settings = null;
      super.dispose();
   }

   @Override
   public synchronized void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
      Graphics2D graphics2d = (Graphics2D)graphics;
      // The caller's hints are saved so they can be restored after painting, leaving the shared
      // Graphics as it was found.
      Map previousHints = hintsCache.getHints(graphics2d);
      hintsCache.setHints(graphics2d, hintsCache.getDesktopHints());
      graphics.setFont(this.zoom.getFont());
      graphics.setColor(ChartColors.borderColor);

      for (int i = 0; i < this.columnCount; ++i) {
         OptionColumn column = (OptionColumn)this.cells.get(i);
         // Null slots are skipped, so a partly filled list paints without failing.
         if (column != null) {
            column.paint(graphics);
         }
      }

      hintsCache.setHints(graphics2d, previousHints);
   }

   void setColumn(int width) {
      for (int i = 0; i < this.cells.size(); ++i) {
         ((OptionColumn)this.cells.get(i)).onWidthChanged(width);
      }
   }

   void updateBounds() {
      // Character units are scaled by the zoom, and fixed padding of 18 and 15 pixels is added.
      // For example, a width of 10 characters at a character width of 7 gives 88 pixels, and a
      // height of 5 lines at a line height of 14 gives 85 pixels.
      this.pixelBounds.setBounds(
            this.dimensions.x * this.zoom.getCharWidth(),
            this.dimensions.y * this.zoom.getLineHeight(),
            this.dimensions.width * this.zoom.getCharWidth() + 18,
            this.dimensions.height * this.zoom.getLineHeight() + 15
      );
      this.moveBy(this.pixelBounds.width, this.pixelBounds.height);
   }

   /**
    * Sets the size of the fonts that columns built from now on are given.
    */
   public void setFontSize(int size) {
      this.baseFont = this.baseFont.deriveFont((float)size);
      // The bold variant is re-derived from the resized base so that both fonts stay the same
      // size.
      this.boldFont = FontFactory.deriveFontByStyle(this.baseFont, FontStyle.STYLE_BOLD);
   }

   public void setSelection(Security selection) {
      this.selection = selection;
   }

   public void refresh() {
      // The columns are dropped from the list without being disposed.
      this.cells.clear();
      this.repaint();
   }

   public void rebuild() {
      this.cells.clear();
      ObjectListView records = this.model.getRelatedContracts((Contract)null);
      // With no records the cells stay cleared, while columnCount, dimensions and the pixel bounds
      // keep their previous values.
      if (records == null || records.size() == 0) {
         return;
      }

      // There are two columns per record, and applyRecords maps column i to record i/2, so columns
      // 0 and 1 share record 0.
      this.columnCount = records.size() * 2;
      int totalWidth = 0;
      int rowHeight = 0;
      int x = 0;

      for (int index = 0; index < this.columnCount; ++index) {
         OptionColumn column = new OptionColumn(this.model, this.settings, this.zoom, index, this.baseFont, this.boldFont, this.reaper);
         Rectangle bounds = column.getCellBounds();
         bounds.x = x;
         bounds.width = (Integer)this.settings.getProperty("Column width");
         // The width setting is divided by the character width with truncation, so 100 at a
         // character width of 7 gives 14 characters.
         bounds.width /= this.zoom.getCharWidth();
         // The column height is the number of shown fields plus two lines.
         bounds.height = this.settings.countShownFields() + 2;
         // x accumulates the widths so that the columns sit side by side from the left edge.
         x += bounds.width;
         column.setBounds(bounds);
         column.setUpdateListener(this.repaintRelay);
         this.cells.add(column);
         // rowHeight ends up as the last column's height, which becomes the panel's height in
         // lines.
         rowHeight = column.getCellBounds().height;
         totalWidth += bounds.width;
      }

      // The dimensions are in character units; updateBounds turns them into pixelBounds.
      this.dimensions = new Rectangle(0, 0, totalWidth, rowHeight);
      this.updateBounds();
      this.applyRecords(records);
   }

   public void applyRecords(ObjectListView records) {
      for (int i = 0; i < this.cells.size(); ++i) {
         // Column i reads record i/2, so records must hold at least half as many entries as there
         // are cells.
         OptionRowData row = (OptionRowData)records.get(i / 2);
         OptionColumn column = (OptionColumn)this.cells.get(i);
         if (column == null) {
            continue;
         }

         if (row != null) {
            column.setColumn(this.selection);
            column.setRow(row);
            column.setSelectedContract(row.getContract());
            column.setSubscription(this.model.getQuote(row.getContract()));
            column.setHeader(row.getLabel());
            column.setUpdateListener(this.repaintRelay);
         } else {
            // A missing record clears the column's row, contract, header and subscription, but
            // leaves its selection and update listener unchanged.
            column.setRow((OptionRowData)null);
            column.setSelectedContract((Contract)null);
            column.setHeader((String)null);
            column.setSubscription((QuoteModel)null);
         }
      }

      this.repaint();
   }

   public void handleDragged(MouseEvent event) {
      for (int i = 0; i < this.cells.size(); ++i) {
         OptionColumn column = (OptionColumn)this.cells.get(i);
         // The panel repaints once for each column that reports a change, so one drag can repaint
         // several times.
         if (column != null && column.onMouseDrag(event)) {
            this.repaint();
         }
      }
   }

   public void handleMoved(MouseEvent event) {
      for (int i = 0; i < this.cells.size(); ++i) {
         OptionColumn column = (OptionColumn)this.cells.get(i);
         if (column != null) {
            column.onMouseMove(event);
         }
      }
   }

   public void handleExited(MouseEvent event) {
      for (int i = 0; i < this.cells.size(); ++i) {
         OptionColumn column = (OptionColumn)this.cells.get(i);
         if (column != null) {
            column.onMouseExit(event);
         }
      }
   }

   public boolean handlePressed(MouseEvent event) {
      boolean handled = false;
      // A press outside pixelBounds returns false without consulting any column.
      if (!this.pixelBounds.contains(event.getX(), event.getY())) {
         return false;
      }

      for (int i = 0; i < this.cells.size(); ++i) {
         OptionColumn column = (OptionColumn)this.cells.get(i);
         // Every column receives the press even after one has handled it, and the result is true
         // if any column did.
         if (column != null && column.onMousePress(event)) {
            handled = true;
         }
      }

      return handled;
   }

   public void handleReleased(MouseEvent event) {
      for (int i = 0; i < this.cells.size(); ++i) {
         OptionColumn column = (OptionColumn)this.cells.get(i);
         if (column != null) {
            column.onMouseRelease(event);
         }
      }
   }

   public void addUpdateListener(SimpleListener updateListener) {
      this.updateListeners.add(updateListener);
   }

   public void removeUpdateListener(SimpleListener updateListener) {
      this.updateListeners.removeIdentity(updateListener);
   }

   final void fireUpdates() {
      for (int i = 0; i < this.updateListeners.size(); ++i) {
         SimpleListener listener = (SimpleListener)this.updateListeners.get(i);

         try {
            // Listeners run in order, and an exception from one is reported without stopping the
            // rest.
            listener.onEvent();
         } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Modules/Options/AllMonths/HeadersPanel - updated");
         }
      }
   }

   public ObjectList getCells() {
      return this.cells;
   }

   /**
    * Non-null columns get this panel as their repaint listener, so their region requests reach
    * repaintRegion and then repaint.
    */
   public void attachCells() {
      Iterator iterator = this.cells.iterator();

      while (true) {
         OptionColumn column;
         do {
            if (!iterator.hasNext()) {
               return;
            }

            column = (OptionColumn)iterator.next();
         } while (column == null);

         column.setRepaintListener(this);
      }
   }

   public void applyStyle(TimeBasis dateMode) {
      Iterator iterator = null;

      try {
         // An exception aborts the loop, so the remaining columns keep their previous formatter.
         for (iterator = this.cells.iterator(); iterator.hasNext(); ) {
            OptionColumn column = (OptionColumn)iterator.next();
            if (column != null) {
               column.setFormatter(dateMode);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void repaintRegion(Rectangle region) {
      this.repaint(region);
   }
}
