/*
 * Serves the monitor table. Each row index maps, through the current row selection, to a contract,
 * and each column id is routed to the instrument text model, the active quote model or the order
 * entry model. Rows start as every instrument and are replaced by setSelection. Quotes come from
 * an OeDataModel once setQuoteSource has run, and from the empty placeholder before that or after
 * releaseQuoteModel. A filter set at any time is remembered and applied to each new quote source.
 */
package CVS.monitor.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.monitor.model.quote.EmptyQuoteDataModel;
import CVS.monitor.model.quote.OeDataModel;
import CVS.monitor.model.quote.OrderEntryModel;
import CVS.monitor.model.quote.QuoteDataModel;
import CVS.q.f.c.c.a.quotes.QuoteCache;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

public class MonitorDataModel extends LifecycleObject implements CellLookup {
   private final MonitorListener listener;

   private final InstrumentDataModel instrumentModel;
   private final List<Contract> instruments;
   private final EmptyQuoteDataModel emptyModel;
   private final OrderEntryModel orderEntryModel;
   private final ObjectList<Contract> rows;

   private QuoteDataModel quoteModel;
   private FilterSettings quoteFilter;


   public MonitorDataModel(List<Contract> instrumentList, MonitorListener listener) {
      this.listener = listener;
      this.instrumentModel = new InstrumentDataModel(instrumentList);
      // Fixed, read-only snapshot of every instrument in the map's iteration order, handed to the
      // order entry and quote models and unaffected by setSelection.
      instruments = Collections.unmodifiableList(new ArrayList<>(instrumentModel.getInstruments().keySet()));
      this.emptyModel = new EmptyQuoteDataModel(listener);
      this.orderEntryModel = new OrderEntryModel(instruments, listener);

      // Initial rows are all instruments; this local key set shadows the list field but holds the
      // same contracts.
      final Set<Contract> instruments = instrumentModel.getInstruments().keySet();
      rows = new ObjectList<>();
      instruments.forEach(rows::add);
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }
      // Failures while releasing children are reported rather than thrown, so super.release still
      // runs.
      try {
         instrumentModel.release();
         orderEntryModel.release();
         if (quoteModel != null) {
            quoteModel.release();
         }
         rows.release();
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "MonitorDataModel - release()");
      }

      super.release();
   }

   public int getRowCount() {
      return rows.size();
   }

   public Object getValue(int row, String key) {
      final Contract instrument = getInstrumentAt(row);
      return getValueFor(instrument, key);
   }

   /**
    * Descriptive ids go to the instrument model, quote and performance ids go to the active quote
    * model, and unknown ids give null. Before a quote source is set, quote ids also give null
    * through the empty model.
    */
   public Object getValueFor(Contract instrument, String id) {
      switch (id) {
         case "instrument":
         case "instrument description":
            return instrumentModel.getInstrumentField(instrument, id);
         case "ask":
         case "bid":
         case "last":
         case "bid size":
         case "ask size":
         case "this_month":
         case "one_month":
         case "three_months":
         case "six_months":
         case "this_year":
         case "one_year":
         case "net change":
         case "net change percent":
            return activeQuoteModel().getValue(instrument, id);
      }
      return null;
   }

   /**
    * Only bid, ask and last have numeric prices; any other id gives NaN without touching a quote
    * model.
    */
   public double getDouble(Contract instrument, String id) {
      switch (id) {
         case "ask":
         case "bid":
         case "last":
            return activeQuoteModel().getDouble(instrument, id);
      }
      return Double.NaN;
   }

   public long getSizeValue(Contract instrument, String id) {
      switch (id) {
         case "bid size":
         case "ask size":
            return activeQuoteModel().getSize(instrument, id);
      }
      return 0;
   }

   public List<Contract> getInstrumentList() {
      return instruments;
   }

   /**
    * Row indexes refer to the new order from here on; onUpdate lets the table refresh.
    */
   public void setSelection(ObjectListView<Contract> rows) {
      this.rows.clear();
      this.rows.addAll(rows);
      listener.onUpdate();
   }

   public void releaseQuoteModel() {
      if (quoteModel == null) {
         return;
      }
      quoteModel.release();
      quoteModel = null;
   }

   /**
    * Builds the model for all instruments, not only the selected rows, and applies the last filter
    * passed to setFilter so it carries over to the new source.
    */
   public void setQuoteSource(BidAskMode quotesMode) {
      this.quoteModel = new OeDataModel(instruments, quotesMode, listener);
      if (quoteFilter != null) {
         quoteModel.setFilter(quoteFilter);
      }
   }

   @Override
   public String toString() {
      return new StringJoiner(", ", MonitorDataModel.class.getSimpleName() + "[", "]")
            .add("instruments=" + instruments.size())
            .add("instrumentDataModel=" + instrumentModel)
            .add("oeModel=" + orderEntryModel)
            .add("oeQuoteDataModel=" + quoteModel)
            .toString();
   }

   /**
    * Falls back to the empty model whenever no quote source is set, so callers need no null check.
    */
   private QuoteDataModel activeQuoteModel() {
      if (quoteModel == null) {
         return emptyModel;
      }
      return quoteModel;
   }

   public QuoteCache getQuote(int row) {
      final Contract instrument = getInstrumentAt(row);
      return activeQuoteModel().getQuote(instrument);
   }

   public Contract getInstrumentAt(int row) {
      return rows.get(row);
   }

   /**
    * The column is ignored: each row has one order entry collection for its contract, and the
    * header, footer and summary cells likewise give that contract's buy levels, sell levels and
    * position summary.
    */
   @Override
   public GraphicalItemCollection getCell(int row, int col) {
      final Contract instrument = getInstrumentAt(row);
      return orderEntryModel.getOrderEntryRow(instrument);
   }

   @Override
   public GraphicalOrder getHeaderCell(int row, int col) {
      final Contract instrument = getInstrumentAt(row);
      return orderEntryModel.getBuyLevels(instrument);
   }

   @Override
   public GraphicalOrder getFooterCell(int row, int col) {
      final Contract instrument = getInstrumentAt(row);
      return orderEntryModel.getSellLevels(instrument);
   }

   @Override
   public GraphicalPosition getSummaryCell(int row, int col) {
      final Contract instrument = getInstrumentAt(row);
      return orderEntryModel.getSummary(instrument);
   }

   public void updateCursors(ObjectListView<Contract> orderCursor, ObjectListView<Contract> plCursor) {
      orderEntryModel.updateCursors(orderCursor, plCursor);
   }

   /**
    * Stored before being applied, so a later setQuoteSource picks it up; while the empty model is
    * active it has no effect.
    */
   public void setFilter(FilterSettings filter) {
      this.quoteFilter = filter;
      activeQuoteModel().setFilter(filter);
   }
}
