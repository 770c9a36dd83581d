/*
 * Draws the depth-of-market grid: row 0 uses the header renderer, bid and ask columns get separate
 * renderers, and a translucent text overlay is painted over the cells. Price symbol and occupancy
 * come from the owning panel's model.
 */
package CVS.contractview;

import CVS.contract.Contract;

import java.awt.Graphics;

import javax.swing.table.TableCellRenderer;

class DomTable extends CustomTable {
   private ColumnCellRenderer defaultRenderer;
   private BidRenderer bidAskRenderer;
   private AskCellRenderer sizeRenderer;
   private TextOverlay overlay;
   final DomPanel owner;

   public DomTable(DomPanel owner, DomTableModel model, LookSettings theme) {
      super(model, theme);
      this.owner = owner;
      this.defaultRenderer = new ColumnCellRenderer(theme);
      this.bidAskRenderer = new BidRenderer(theme, this);
      this.sizeRenderer = new AskCellRenderer(theme, this);
      this.overlay = new TextOverlay(owner);
   }

   @Override
   public void dispose() {
      // A second dispose does nothing.
      if (this.isDisposed()) {
         return;
      }
      this.overlay.release();
      this.defaultRenderer.dispose();
      this.bidAskRenderer.dispose();
      this.sizeRenderer.dispose();
      super.dispose();
   }

   @Override
   public TableCellRenderer getCellRenderer(int row, int column) {
      if (row == 0) {
         return this.defaultRenderer;
      } else {
         // Columns 0 and 1 (bid size, bid price) use bidAskRenderer; columns 2 and 3 (ask price,
         // ask size) use sizeRenderer.
         return column < 2 ? this.bidAskRenderer : this.sizeRenderer;
      }
   }

   @Override
   public void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      // Painted after the cells so the text lies on top.
      this.overlay.paintText(graphics, this.getBounds());
   }

   public TextOverlay getOverlay() {
      return this.overlay;
   }

   @Override
   public char getChar(int row, int column) {
      // Keeps the inherited character until a model and applied quote exist, then uses the quote's
      // price symbol.
      char ch = super.getChar(row, column);
      if (owner.model4 == null) {
         return ch;
      }
      Contract quote = owner.model4.getQuote();
      if (quote != null) {
         ch = quote.getPriceSymbol();
      }
      return ch;
   }

   @Override
   public boolean isOccupied(int row, int column) {
      if (owner.model4 == null) {
         return false;
      } else if (row >= 0 && column >= 0 && row < owner.model4.getRowCount() && column < owner.model4.getColumnCount()) {
         // Only price columns can be occupied; size columns keep a NaN price, and row 0 gets NaN
         // from both getters, so they return false.
         double price = Double.NaN;
         if (column == DomColumn.ASK_PRICE.getCode()) {
            price = owner.model4.getAskPrice(row);
         } else if (column == DomColumn.BID_PRICE.getCode()) {
            price = owner.model4.getBidPrice(row);
         }

         return !Double.isNaN(price);
      } else {
         return false;
      }
   }
}
