package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * One row per strategy of the chain, with the QuoteColumn cells of its quote. Rows are loaded on
 * the model's own context; quotes are held only while the colour role is FORE.
 */
class LadderTableModel extends AlignedTableModel implements PriceModeListener, SyntheticQuoteListener {
   private final String name;
   private final ObjectList strategies = new ObjectList(1);
   private final ObjectList quotes = new ObjectList(1);
   private final ActiveKey requestGuard = new ActiveKey();
   private ColorRole colorRole;
   final LadderTablePanel owner;

   public LadderTableModel(LadderTablePanel owner, ColorRole colorRole) {
      this.name = "DS-LADDER" + LadderTablePanel.instanceCount++;
      this.owner = owner;
      this.colorRole = colorRole;
      PriceConverter.getState().addListener(this);
      QuoteColumn[] columns = QuoteColumn.values();
      this.setColumnIdentifiers(columns);
      this.setColumnCount(columns.length);
      this.setRowCount(0);
   }

   /**
    * Releases the quotes and stops listening; the model is not used afterwards.
    */
   public void dispose() {
      PriceConverter.getState().removeListener(this);
      releaseQuotes();
      strategies.release();
      quotes.release();
      markDirty();
   }

   @Override
   public CellAlignment getCellAlignment(int row, int column) {
      return column <= QuoteColumn.CONTRACT.getCode() ? CellAlignment.LEFT : CellAlignment.RIGHT;
   }

   /**
    * Queues the rows of the chain; a newer setRows or setColorRole makes this one stale.
    */
   public void setRows(ObjectListView chain) {
      ObjectList items = new ObjectList(chain == null ? 0 : chain.size());
      if (chain != null) {
         items.addAll(chain);
      }
      submit(items, colorRole);
   }

   public void setColorRole(ColorRole colorRole) {
      ObjectList items = new ObjectList(strategies.size());
      items.addAll(strategies.getView());
      submit(items, colorRole);
   }

   private void submit(ObjectList items, ColorRole role) {
      if (owner.canClose()) {
         items.release();
         return;
      }
      String id = requestGuard.nextId();
      requestGuard.setValue(id);
      ContextRegistry.getOrCreateInstance().getContext(name).submit(new LoadTask(this, id, items, role));
   }

   // Applies a queued request; a request superseded by a newer id is dropped.
   final void load(String id, ObjectList items, ColorRole role) {
      try {
         if (owner.canClose() || !requestGuard.isCurrent(id)) {
            return;
         }
         releaseQuotes();
         strategies.clear();
         // Calendar spread lists hold their spreads by symbol; each is resolved to its strategy.
         for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            strategies.add(item instanceof SpreadProduct ? ((SpreadProduct) item).getStrategy() : item);
         }
         colorRole = role;
         setRowCount(strategies.size());
         for (int row = 0; row < strategies.size(); row++) {
            Strategy strategy = (Strategy) strategies.get(row);
            // Quotes are requested only in the foreground; other rows show "-".
            QuoteModel quote = null;
            if (role == ColorRole.FORE && strategy != null) {
               quote = ServerAPI.getInstance().getQuoteHandler().findQuote(strategy, BidAskMode.TOP_BID_ASK);
               if (quote != null) {
                  quote.addListener(this);
               }
            }
            quotes.add(quote);
            setValueAt(strategy == null ? "-" : strategy.getDescription(), row, QuoteColumn.DESCRIPTION.getCode());
            setValueAt(strategy == null ? "-" : strategy.getName(), row, QuoteColumn.CONTRACT.getCode());
            fillRow(row, quote);
         }
         fireTableDataChanged();
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "DS - Strategies ladder - load rows");
      } finally {
         items.release();
      }
      requestGuard.clearIfCurrent(id);
   }

   private void releaseQuotes() {
      for (int row = 0; row < quotes.size(); row++) {
         QuoteModel quote = (QuoteModel) quotes.get(row);
         if (quote != null) {
            quote.removeListener(this);
            ServerAPI.getInstance().getQuoteHandler().releaseQuote((Strategy) strategies.get(row), BidAskMode.TOP_BID_ASK);
         }
      }
      quotes.clear();
   }

   private void fillRow(int row, QuoteModel quote) {
      setValueAt(text("ls", quote), row, QuoteColumn.LAST.getCode());
      setValueAt(text("nc", quote), row, QuoteColumn.NET_CHANGE.getCode());
      setValueAt(size("bdsz", quote), row, QuoteColumn.BID_SIZE.getCode());
      setValueAt(text("bd", quote), row, QuoteColumn.BID_PRICE.getCode());
      setValueAt(text("ak", quote), row, QuoteColumn.ASK_PRICE.getCode());
      setValueAt(size("aksz", quote), row, QuoteColumn.ASK_SIZE.getCode());
      setValueAt(text("hg", quote), row, QuoteColumn.HIGH.getCode());
      setValueAt(text("lw", quote), row, QuoteColumn.LOW.getCode());
      setValueAt(size("vl", quote), row, QuoteColumn.VOLUME.getCode());
      setValueAt(text("ps", quote), row, QuoteColumn.PREV_SETTLEMENT.getCode());
   }

   private static String text(String field, QuoteModel quote) {
      String value = quote == null ? null : PriceConverter.formatQuotePrice(field, quote);
      return (value == null || value.length() == 0) ? "-" : value;
   }

   private static String size(String field, QuoteModel quote) {
      String value = quote == null ? null : quote.getSizeText(field);
      return (value == null || value.length() == 0) ? "-" : value;
   }

   public Strategy getStrategyAt(int row) {
      return (row < 0 || row >= strategies.size()) ? null : (Strategy) strategies.get(row);
   }

   public QuoteModel getQuoteAt(int row) {
      return (row < 0 || row >= quotes.size()) ? null : (QuoteModel) quotes.get(row);
   }

   public double getBidPrice(int row) {
      QuoteModel quote = getQuoteAt(row);
      return quote == null ? Double.NaN : quote.getValueFor("bd");
   }

   public double getAskPrice(int row) {
      QuoteModel quote = getQuoteAt(row);
      return quote == null ? Double.NaN : quote.getValueFor("ak");
   }

   public double getLastAt(int row) {
      QuoteModel quote = getQuoteAt(row);
      return quote == null ? Double.NaN : quote.getValueFor("ls");
   }

   /**
    * The last price, or the prior settlement while nothing traded; the settlement once the
    * market is closed.
    */
   public double getLastPrice(int row) {
      QuoteModel quote = getQuoteAt(row);
      if (quote == null) {
         return Double.NaN;
      }
      if (!quote.isTrading()) {
         return quote.getValueFor("st");
      }
      double value = quote.getValueFor("ls");
      return quote.isNumber(value) ? value : quote.getValueFor("ps");
   }

   @Override
   public void onUnderlyingUpdated(QuoteModel quote, ObjectListView changes) {
      if (requestGuard.hasValue()) {
         return;
      }
      int row = quotes.indexOf(quote);
      if (row >= 0) {
         fillRow(row, quote);
      }
   }

   @Override
   public void onFieldReplaced(QuoteModel quote, String field, double oldValue, double newValue, long time, int type) {
   }

   @Override
   public void onFieldInserted(QuoteModel quote, String field, double newValue, long time, int type) {
   }

   @Override
   public void onFieldDeleted(QuoteModel quote, String field, double prevValue, long time, int type) {
   }

   /**
    * A price-format change reformats every row.
    */
   @Override
   public void modeChanged(boolean freshConfig) {
      for (int row = 0; row < quotes.size(); row++) {
         fillRow(row, (QuoteModel) quotes.get(row));
      }
   }
}
