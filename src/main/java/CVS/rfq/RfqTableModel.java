/*
 * Table model behind the RFQ table. It reads rows from an RfqCollection, looks each one up in a
 * QuoteRegistry for prices, and formats each cell by the column identifier from its
 * RfqColumnModel. It listens to the collection through a ModelListener, and a complete refresh
 * fans out to its own SimpleListeners instead of firing table events; a partial refresh only
 * announces rows appended since the last one. Date and time cells are shifted by the chosen time
 * basis and formatted through one shared DateTime held under a lock. setPriceSource must be called
 * before cells are read, since getValueAt calls the registry without a null check.
 */
package CVS.rfq;

import CVS.GeneralSettings;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.Rfq;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.G.f.c.expression.Variable;

import java.util.Vector;

import javax.swing.table.TableColumn;

class RfqTableModel extends BaseTableModel {
  private QuoteTableController selectionHolder;

  // Model
  private RfqCollection quotes;
  /**
   * Number of rows already reported through fireTableRowsInserted. Only refresh(false) reads and
   * raises it.
   */
  private int announcedRows;
  private RfqColumnModel columnModel;
  private QuoteRegistry priceSource;
  /**
   * Created eagerly, but setQuotes replaces it whenever a new collection is attached.
   */
  private ModelListener modelListener = new ModelListener(this);
  private TimeBasis timeZoneMode;
  private DateTime dateFormatter;
  /**
   * Guards the shared dateFormatter, so one caller's setMillis and the following read cannot
   * interleave with another's.
   */
  private Object formatLock;
  private ObjectList listeners;

  private boolean disposed;

  public RfqTableModel(RfqColumnModel columnModel) {
    super();
    listeners = new ObjectList();
    this.columnModel = columnModel;
    timeZoneMode = GeneralSettings.getInstance().getTimestampMode();
    dateFormatter = new DateTime();
    formatLock = new Object();
    // The controller receives this model while the constructor is still running.
    this.selectionHolder = new QuoteTableController(this);
  }

  public void dispose() {
    // Runs once. It releases the listener list and detaches from the collection so the collection
    // stops calling back into this model.
    if (disposed) return;
    disposed = true;
    listeners.release();
    if (this.quotes != null) this.quotes.removeCollectionListener(modelListener);
    this.quotes = null;
    this.columnModel = null;

    this.priceSource = null;
  }

  public RfqColumnModel getColumnModel() {
    return columnModel;
  }

  public RfqCollection getQuotes() {
    return quotes;
  }

  public void setQuotes(RfqCollection quotes) {
    // Setting the same collection again does nothing, so the listener is not registered twice.
    if (this.quotes == quotes) return;
    if (this.quotes != null) {
      this.quotes.removeCollectionListener(modelListener);
      modelListener = null;
    }
    this.quotes = quotes;
    // Filters are added for the new collection even when it is null.
    selectionHolder.getTable().addFilters(quotes);
    if (this.quotes != null) {
      // A fresh listener is made per collection; the previous one was removed from the old
      // collection above.
      modelListener = new ModelListener(this);
      this.quotes.addCollectionListener(modelListener);
    }
    refresh(true);
  }

  @Override
  public int getRowCount() {
    // Reading the field into a local once means the null check and the size call see the same
    // collection even if setQuotes or dispose runs meanwhile.
    RfqCollection quotes = this.quotes;
    if (quotes == null) return 0;
    return quotes.size();
  }

  public int indexOfQuote(Rfq rfq) {
    if (rfq == null) return -1;
    RfqCollection quotes = this.quotes;
    if (quotes == null) return -1;
    int result = -1;
    // Matches by identity, not equals, and returns the first index. The result is -1 for a null
    // RFQ, no collection, or no match.
    for (int i = 0; i < quotes.size(); i++)
      if (rfq == quotes.get(i)) {
        result = i;
        break;
      }
    return result;
  }

  public Rfq getQuote(int row) {
    RfqCollection quotes = this.quotes;
    if (quotes == null) return null;
    return quotes.get(row);
  }

  @Override
  public Object getValueAt(int row, int col) {
    RfqCollection quotes = this.quotes;
    if (quotes == null) return null;
    Rfq rfq = quotes.get(row);
    if (rfq == null) return null;
    // quote is null when the registry has no match, and the price columns then show an empty
    // string.
    QuoteModel quote = priceSource.findQuote(rfq);
    TableColumn tc = columnModel.getColumn(col);
    if (tc == null) return null;
    String key = tc.getIdentifier().toString();
    // A quantity of 0 shows as empty text instead of "0".
    if (key.equals("Contract"))
      return rfq.getContract();
    else if (key.equals("Side")) return rfq.getSide();
    else if (key.equals("Type")) return rfq.getType();
    else if (key.equals("Qty")) return rfq.getQuantity() == 0 ? "" : String.valueOf(rfq.getQuantity());
    else if (key.equals("Date")) {
      // The timestamp is shifted away from exchange time unless the mode is EXCHANGE. The Date and
      // Time cells both derive from the same shifted value.
      long millis = rfq.getTimestamp();
      if (timeZoneMode != TimeBasis.EXCHANGE) millis = TimeOffsets.applyBasisOffset(millis, timeZoneMode, rfq.getContract());
      // The formatter is shared, so the set and the read happen together under formatLock.
      synchronized (formatLock) {
        dateFormatter.setMillis(millis);
        String dateStr = "";
        dateStr = dateFormatter.getDateString();
        return dateStr;
      }
    } else if (key.equals("Time")) {
      long millis = rfq.getTimestamp();
      if (timeZoneMode != TimeBasis.EXCHANGE) millis = TimeOffsets.applyBasisOffset(millis, timeZoneMode, rfq.getContract());
      synchronized (formatLock) {
        dateFormatter.setMillis(millis);
        String dateStr = "";
        dateStr = dateFormatter.getTimeString();
        return dateStr;
      }
    } else if (key.equals("Open"))
      return quote == null ? "" : PriceConverter.formatQuotePrice("op", quote);
    else if (key.equals("Close"))
      return quote == null ? "" : PriceConverter.formatQuotePrice("cl", quote);
    else if (key.equals("High"))
      return quote == null ? "" : PriceConverter.formatQuotePrice("hg", quote);
    else if (key.equals("Low"))
      return quote == null ? "" : PriceConverter.formatQuotePrice("lw", quote);
    else if (key.equals("Bid"))
      return quote == null ? "" : PriceConverter.formatQuotePrice("bd", quote);
    else if (key.equals("Ask"))
      return quote == null ? "" : PriceConverter.formatQuotePrice("ak", quote);
    // Unknown column identifiers give null.
    return null;
  }

  void refresh(boolean complete) {
    if (complete) {
      notifyListeners();
    } else {
      // A partial refresh needs a non-null collection and only handles growth. With 10 rows
      // announced and 13 present, rows 10 to 12 are announced and the count becomes 13; a shrink
      // announces nothing.
      int rowCount = quotes.size();
      if (rowCount > announcedRows) {
        fireTableRowsInserted(announcedRows, rowCount - 1);
        announcedRows = rowCount;
      }
    }
  }

  public void setPriceSource(QuoteRegistry priceSource) {
    this.priceSource = priceSource;
  }

  public void setTimeZoneMode(TimeBasis mode) {
    if (timeZoneMode != mode) {
      timeZoneMode = mode;
      try {
        refresh(true);
      } catch (Exception e) {
        // A failing listener during the refresh is reported instead of propagating to the caller
        // changing the mode.
        ErrorReporter.report(e, getClass());
      }
    }
  }

  TimeBasis getTimeZoneMode() {
    return timeZoneMode;
  }

  public QuoteTableController getSelectionHolder() {
    return selectionHolder;
  }

  QuoteRegistry getPriceSource() {
    return priceSource;
  }

  boolean hasPriceColumns() {
    boolean result = false;
    QuoteTableController selectionHolder = getSelectionHolder();
    // Scans the filter's variable names and stops at the first price column name; an empty list
    // returns false.
    Vector klist = selectionHolder.getTable().getFilters().getVariables();
    if (klist == null) return false;
    for (Variable key : (Vector<Variable>) klist) {
      String name = key.getName();
      result = name.equals("Ask");
      if (result) return result;
      result = name.equals("Bid");
      if (result) return result;
      result = name.equals("Open");
      if (result) return result;
      result = name.equals("Close");
      if (result) return result;
      result = name.equals("High");
      if (result) return result;
      result = name.equals("Low");
      if (result) return result;
    }
    return result;
  }

  public void addListener(SimpleListener listener) {
    listeners.add(listener);
  }

  public void removeListener(SimpleListener listener) {
    // Removal is by identity, so only the same instance that was added is removed.
    listeners.removeIdentity(listener);
  }

  void notifyListeners() {
    // Complete refreshes reach views only through these listeners; no table-changed event is fired
    // here.
    for (SimpleListener l : (Iterable<SimpleListener>) listeners) l.onEvent();
  }

  // region SelectionModel
  public void selectQuote(Rfq rfq) {
    // selectQuote adds the RFQ to the quote collection itself. A null RFQ is ignored, and a
    // missing collection throws NullPointerException.
    if (rfq == null) return;
    quotes.add(rfq);
  }

  public ObjectListView getSelectionModel() {
    // Returns the collection's snapshot view, not a Swing selection model.
    return quotes.snapshot();
  }
  // endregion

}
