/*
 * Keeps the grid for one contract: row 0 holds headers, rows 1 to depth hold bid and ask size and
 * price per book position. Each setter stamps a new id in requestGuard, blanks the rows and queues
 * a DomRefreshTask on the model's own context; applyQuote later swaps the book subscription from
 * DomCache and fills the rows, dropping stale ids. Book changes arrive through onStateChanged and
 * display changes through modeChanged.
 */
package CVS.contractview;

import CVS.ProductConfig;
import CVS.cache.DomCache;
import CVS.contract.Contract;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.StateListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

class DomTableModel extends AlignedTableModel implements PriceModeListener, StateListener {
   private final String name;
   private BookMode mode;
   private Contract quote;
   private DomBook bookSource;
   private int depth;
   private ActiveKey requestGuard;
   private ColorRole priceSource;
   /**
    * Latest requested mode and source, possibly not applied yet; later setters pass these on so a
    * newer mode or source is not lost to an older task's values.
    */
   private BookMode pendingMode;
   private ColorRole pendingSource;
   private DomCache rateCache;
   final DomPanel owner;

   public DomTableModel(DomPanel owner, ColorRole source) {
      // Keys this model's task context in ContextRegistry; the third model built gets "DS-DOM2".
      this.name = "DS-DOM" + DomPanel.instanceCount++;
      this.owner = owner;
      this.priceSource = source;
      this.pendingSource = source;
      this.requestGuard = new ActiveKey();
      PriceConverter.getState().addListener(this);
      this.mode = BookMode.COMBINED;
      this.pendingMode = this.mode;
      byte defaultDepth;
      // Depth is 5 for product type 19 and 10 otherwise; the header row makes 6 or 11 rows.
      if (ProductConfig.getProductType() == 19) {
         defaultDepth = 5;
      } else {
         defaultDepth = 10;
      }

      this.depth = defaultDepth;
      this.setRowCount(this.depth + 1);
      DomColumn[] columns = DomColumn.values();
      this.setColumnIdentifiers(columns);
      this.setColumnCount(columns.length);

      for(int i = 0; i < columns.length; ++i) {
         // Header cells hold the enum constants, which display their labels via toString.
         this.setValueAt(columns[i], 0, i);
      }

      this.rateCache = DomCache.acquire(this.depth);
      this.clearRows();
   }

   @Override
   public void markDirty() {
      if (owner.canClose()) {
         return;
      }
      super.markDirty();
      PriceConverter.getState().removeListener(this);
      if (this.bookSource != null) {
         this.bookSource.removeListener(this);
         this.bookSource = null;
         // Cancelled with the quote and mode the book was fetched for, before quote is cleared.
         this.rateCache.cancelOrder(this.quote, this.mode);
      }

      this.quote = null;
      if (this.rateCache != null) {
         DomCache.release(this.rateCache);
         this.rateCache = null;
      }

   }

   @Override
   public CellAlignment getCellAlignment(int row, int column) {
      return row==0 ? CellAlignment.CENTER : CellAlignment.RIGHT;
   }

   public void setMode(BookMode book) {
      if (owner.canClose()) {
         return;
      }
      // The new id makes every earlier queued task stale; rows show dashes until this task fills
      // them.
      String id = this.requestGuard.nextId();
      this.requestGuard.setValue(id);
      this.clearRows();
      this.pendingMode = book;
      ContextRegistry.getOrCreateInstance().getContext(this.name).submit(new DomRefreshTask(this, id, this.quote, book, this.pendingSource));
   }

   public void setQuote(Contract quote) {
      if (owner.canClose()) {
         return;
      }
      String id = this.requestGuard.nextId();
      this.requestGuard.setValue(id);
      this.clearRows();
      ContextRegistry.getOrCreateInstance().getContext(this.name).submit(new DomRefreshTask(this, id, quote, this.pendingMode, this.pendingSource));
   }

   public Contract getQuote() {
      return this.quote;
   }

   // Applies a queued request; results of requests superseded by a newer id are dropped.
   final void applyQuote(String id, Contract quote, BookMode mode, ColorRole source) {
      try {
         if (owner.canClose()) {
            return;
         }

         if (!this.requestGuard.isCurrent(id)) {
            return;
         }

         // Unchanged quote, mode and source: keep the subscription and just refill the rows the
         // setter blanked.
         if (this.quote != null && quote != null && this.quote.equals(quote) && this.mode == mode && this.priceSource == source) {
            if (this.bookSource != null && this.requestGuard.isCurrent(id)) {
               this.fillBook(this.bookSource);
            }
         } else {
            if (this.bookSource != null) {
               this.bookSource.removeListener(this);
               this.bookSource = null;
               this.rateCache.cancelOrder(this.quote, this.mode);
            }

            this.quote = quote;
            this.mode = mode;
            this.priceSource = source;
            // A book is fetched only for a non-null quote with source FORE; otherwise bookSource
            // stays null, rows keep dashes and both price getters return NaN.
            if (quote != null && this.requestGuard.isCurrent(id) && source == ColorRole.FORE) {
               this.bookSource = this.rateCache.fetch(quote, mode);
               if (this.bookSource != null) {
                  this.bookSource.addListener(this);
                  if (this.requestGuard.isCurrent(id)) {
                     this.fillBook(this.bookSource);
                  }
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "DS - Outrights View - register");
      }
      // Clears the id only if still current, which lets onStateChanged resume; the early returns
      // above skip this line.
      this.requestGuard.clearIfCurrent(id);
   }

   private void clearRows() {
      // Fills rows 1 to depth with dashes and leaves the header row alone.
      for(int row = 0; row < this.depth; ++row) {
         for(int column = 0; column < 4; ++column) {
            this.setValueAt("-", row + 1, column);
         }
      }
   }

   private void fillBook(DomBook book) {
      if (owner.canClose()) {
         return;
      }
      // Rows past the book's position count keep their dashes: a 10-row view of a 6-position book
      // fills rows 1 to 6.
      int rows = Math.min(this.depth, book.getPositionCount());

      for(int row = 0; row < rows; ++row) {
         this.setValueAt(book.getVolumeText(row, true), row + 1, DomColumn.BID_SIZE.getCode());
         this.setValueAt(book.getPriceText(row, true), row + 1, DomColumn.BID_PRICE.getCode());
         this.setValueAt(book.getPriceText(row, false), row + 1, DomColumn.ASK_PRICE.getCode());
         this.setValueAt(book.getVolumeText(row, false), row + 1, DomColumn.ASK_SIZE.getCode());
      }
   }

   public double getBidPrice(int row) {
      // Table row 3 reads book position 2; row 0 or no book gives NaN.
      return this.bookSource == null?Double.NaN:(row >= 1?this.bookSource.getPrice(row - 1, true):Double.NaN);
   }

   public double getAskPrice(int row) {
      return this.bookSource == null?Double.NaN:(row >= 1?this.bookSource.getPrice(row - 1, false):Double.NaN);
   }

   @Override
   public void onStateChanged(DomBook book) {
      // Skipped while a request id is set, so live updates cannot write into rows a pending
      // request has just blanked.
      if (this.requestGuard.hasValue()) {
         return;
      }

      this.updateFromBook(book, false);
   }

   /**
    * Without forceUpdate only sides flagged by isUpdated are rewritten; prices are formatted by
    * PriceConverter for the book's contract. Failures are reported and swallowed.
    */
   private void updateFromBook(DomBook book, boolean forceUpdate) {
      try {
         int positions = Math.min(this.depth, book.getPositionCount());

         for(int line = 0; line < positions; ++line) {
            if (forceUpdate || book.isUpdated(line, true)) {
               this.setValueAt(book.getVolumeText(line, true), line + 1, DomColumn.BID_SIZE.getCode());
               double price = book.getPrice(line, true);
               this.setValueAt(PriceConverter.formatPrice(book.getContract(), price), line + 1, DomColumn.BID_PRICE.getCode());
            }

            if (forceUpdate || book.isUpdated(line, false)) {
               double price = book.getPrice(line, false);
               this.setValueAt(PriceConverter.formatPrice(book.getContract(), price), line + 1, DomColumn.ASK_PRICE.getCode());
               this.setValueAt(book.getVolumeText(line, false), line + 1, DomColumn.ASK_SIZE.getCode());
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "DataSuite - DoMBookview - update from book");
      }
   }

   @Override
   public void modeChanged(boolean freshConfig) {
      try {
         if (this.bookSource == null) {
            return;
         }

         // A display-mode change rewrites every shown row.
         this.updateFromBook(this.bookSource, true);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "DataSuite - DoMBookview - use decimals changed");
      }

   }

   public void setPriceSource(ColorRole source) {
      if (owner.canClose()) {
         return;
      }
      String id = this.requestGuard.nextId();
      this.requestGuard.setValue(id);
      this.clearRows();
      this.pendingSource = source;
      ContextRegistry.getOrCreateInstance().getContext(this.name).submit(new DomRefreshTask(this, id, this.quote, this.pendingMode, source));
   }
}
