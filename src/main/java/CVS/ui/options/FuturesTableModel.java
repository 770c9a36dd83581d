/*
 * Supplies a single-row Swing table model that shows the quote fields of one selected futures
 * series and overlays the account's working orders, net position and profit or loss as graphical
 * items returned for every cell. setUnderlyings registers a list of underlyings with the
 * ContractRegistry and selects the first one that maps to a series; setUnderlying then moves this
 * model's quote listener onto that series. onUnderlyingUpdated records changed tags in a set
 * shared under the lock object, and flushPending later turns them into cell highlights and a
 * repaint. Table events for display are fired only while the text layer is FORE. dispose cancels
 * the timers and detaches listeners registered by the constructor.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.QuoteFormatter;
import CVS.contract.TimeBasis;
import CVS.cache.TextLayer;
import CVS.dom.connection.CVSOrder;
import CVS.order.TradingMode;
import CVS.order.entry3.ContractUtil;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.NetPosition;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.GraphicalProfitLoss;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.r.order.MessageView;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.GeneralSettings;
import CVS.FeatureGate;
import app.order.text.OrderStatusHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class FuturesTableModel extends BaseTableModel implements SyntheticQuoteListener, StrikesSource, CellLookup {

   /**
    * Holds the visible columns; each header value is an ItemRef whose parent OptionColumn selects
    * the branch used in getValueAt.
    */
   private DefaultTableColumnModel columnModel = null;
   private TablesManager context;
   private QuoteModel selectedSeries = null;
   private ContractRegistry seriesMapper;
   private char exchangeCode;
   /**
    * Highlight state per cell, sized by column count; it must be resized whenever columns are
    * added or removed, as setColumns and setUnderlyings do.
    */
   private CellGrid highlighter;
   /**
    * Tags reported by onUnderlyingUpdated since the last flush; read and cleared by flushPending
    * under the lock.
    */
   private HashSet changedFields = new HashSet(0);
   private ScheduledTask refreshTimer;
   /**
    * Counts flushPending calls so that highlight states advance once every ten calls.
    */
   private short refreshCounter;
   /**
    * Set by onUnderlyingUpdated and cleared by flushPending, so a highlight pass and repaint run
    * only when something arrived since the last flush.
    */
   private boolean pendingUpdate = false;
   private boolean disposed = false;
   /**
    * Guards the column model, the selected series, the changed-tag set and the highlight grid
    * across the timer, quote and UI callers.
    */
   private Object lock = new Object();
   private boolean showBidAskQuotes;
   private OrderEntryAPI quoteProvider;
   private GraphicalItemCollection dataModel;
   private NetPosition underlyingQuote;
   /**
    * Last currency, or lot-size Money, taken from the net position's instrument; refreshModel
    * reuses it when only closed orders change, to rescale the profit-or-loss amount.
    */
   private Money currency;
   /**
    * Profit-or-loss amount shown by the GraphicalProfitLoss item; null when there is no net
    * position.
    */
   private Money monetaryValue;
   private ObjectList listeners;
   private TimeBasis clock;
   private ContractCellEditor subscriptions;
   private ColorSettings rowBuilder;
   private TooltipSettings cellBuilder;
   private ModelInstrumentSource cellRenderer;
   private ModelLoadingTask underlyingUpdater;
   private ModelTradeListener quoteListener;
   ModelUpdateBuffer greeksUpdater;
   private TextLayer displayMode;
   private BidAskMode pricingMode;
   private boolean showTradeSize;

   public FuturesTableModel(TablesManager context) {
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
      this.rowBuilder = new ColorSettings();
      this.cellBuilder = new TooltipSettings();
      this.listeners = new ObjectList(1);
      this.context = context;
      this.columnModel = new DefaultTableColumnModel();
      this.displayMode = TextLayer.FORE;
      this.cellRenderer = new ModelInstrumentSource(this);
      this.seriesMapper = new ContractRegistry();
      this.pricingMode = BidAskMode.TOP_BID_ASK;
      this.subscriptions = new ContractCellEditor();
      // The column model is still empty here, so the grid starts with one row and zero columns
      // until setColumns resizes it.
      this.highlighter = new CellGrid(getRowCount(), getColumnCount());
      this.showTradeSize = true;
      // Both repeating tasks use the shared "OPT" group with a 500 ms first delay and period.
      TimerGroup timerGroup = TimerRegistry.getInstance().getGroup("OPT");
      this.refreshCounter = 0;
      this.refreshTimer = new ModelRefreshTask(this);
      timerGroup.scheduleRepeating(refreshTimer, 500L, 500L);
      showBidAskQuotes = context.getProperties().getBoolean("greeks_bid_ask_futures");
      // Order listeners, the greeks buffer and the graphical item collection exist only with an
      // active account; greeksUpdater, quoteProvider and dataModel stay null otherwise, which is
      // why later code checks greeksUpdater and dataModel for null.
      if (FeatureGate.hasActiveAccount()) {
         quoteListener = new ModelTradeListener (this);
         this.quoteProvider = OrderEntryAPI.getInstance();
         quoteProvider.addListener(quoteListener);
         OrderEntryController.getInstance().addListener(quoteListener);
         this.greeksUpdater = new ModelUpdateBuffer(this);
         TimerRegistry.getInstance().getGroup("OPT").scheduleRepeating(greeksUpdater, 500L, 500L);
         this.dataModel = new GraphicalItemCollection();
         clock = GeneralSettings.getInstance().getTimestampMode();
      }
   }

   @Override
   protected void finalize() throws Throwable {
      // Pairs with onInstanceCreated in the constructor so the monitor can count live instances.
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   public TablesManager getContext() {
      return this.context;
   }

   @Override
   public int getColumnCount() {
      return columnModel == null ? 0 : columnModel.getColumnCount();
   }

  /**
  *	Sets the value at a specific cell.
  *	@param value - The value to set.
  *	@param iRow - The index of the row.
  *	@param iColumn - The index of the column.
  */
   @Override
   public void setValueAt(Object value, int iRow, int iColumn) {
      try {
         // Editing the underlying column does not store a value in the base model: it starts a
         // ModelLoadingTask for the chosen contract, which is kept in underlyingUpdater until
         // setUnderlying clears it.
         if (((ItemRef)columnModel.getColumn(iColumn).getHeaderValue()).getParent() == OptionColumn.UNDERLYING_COLUMN) {
            underlyingUpdater = new ModelLoadingTask(this, (Contract) value);
            underlyingUpdater.start();
         } else {
            super.setValueAt(value, iRow, iColumn);
         }
      } catch (Throwable ex) {
         // Any failure, including a bad column index or a value that is not a Contract, is
         // reported rather than passed on to the table.
         ErrorReporter.report(ex, this.getClass(), "set value in futures table model");
      }
   }

  /**
   *	Returns the value of a specific cell.
  *	@param iRow - The index of the row.
  *	@param iColumn - The index of the column.
  */
   @Override
   public Object getValueAt(int iRow, int iColumn) {

      try {
         // Every column is answered from the single selected series, whatever the row. Exceptions
         // from any branch, including a null selected series, fall through to the empty catch and
         // give an empty cell.
         OptionColumn colType = ((ItemRef)columnModel.getColumn(iColumn).getHeaderValue()).getParent();
         if (colType == OptionColumn.UNDERLYING_COLUMN) {
            Contract underlying = null;
            if (selectedSeries != null)
               underlying = selectedSeries.getUnderlying();
            return underlying;
         }
         else if (colType == OptionColumn.LAST_COLUMN) {
           String text = "";
           // The cell uses the "ls" price when it is present. It falls back to "st" only when the
           // series is not trading, and to "ps" otherwise; a non-empty "ps" text gets the " P"
           // suffix.
           boolean trading = selectedSeries.isTrading();
           if (!Double.isNaN(selectedSeries.getValueFor("ls")))
              text = PriceConverter.formatQuotePrice("ls", selectedSeries);
           else
              if (!Double.isNaN(selectedSeries.getValueFor("st")) && !trading)
                 text = PriceConverter.formatQuotePrice("st", selectedSeries);
              else {
                 text = PriceConverter.formatQuotePrice("ps", selectedSeries);
                 if (text != null && text.length() > 0)
                    text += " P";
              }
           if (text != null) {
				  String extraInfo = "";
                  // The " D" suffix for a perpetual contract is appended last, after any size, and
                  // only when the text contains no "S".
                  if (selectedSeries.getUnderlying().isPerpetual())
                     extraInfo = " D";
                  if (showTradeSize) {
                     // When sizes are shown and the "lssz" size is non-zero, it is appended to a
                     // non-empty price. For example, "101.5" with size 3 becomes "101.5 ( 3 )".
                     long lngQty = selectedSeries.getRoundedLong("lssz");
                     if(!Double.isNaN(lngQty)) {
                        if (Double.compare(lngQty, 0.0) != 0)
                           if (text.length() > 0)
                              text += " ( " + Long.toString(lngQty) + " )";
                     }
                  }
                  if (text.indexOf("S") < 0)
                     text += extraInfo;
                  return text;
           }
           else return "";
         }
         else if (colType == OptionColumn.PREV_SETTLEMENT_COLUMN) {
            String text = PriceConverter.formatQuotePrice("ps", selectedSeries);
            return text != null && text.length() != 0 ? text : "";
         }
         else if (colType == OptionColumn.SETTLEMENT_COLUMN) {
            String text = null;
            // Outside trading hours "st" is shown as is. During trading "ist" is shown with an "
            // S" suffix when it is a number; otherwise "ps" is shown with " P".
            if (!selectedSeries.isTrading())
               text = PriceConverter.formatQuotePrice("st", selectedSeries);
            else {
               double ds = selectedSeries.getValueFor("ist");
               if (selectedSeries.isNumber(ds)) {
                  text = PriceConverter.formatQuotePrice("ist", selectedSeries);
                  if (text != null && text.length() > 0)
                     text += " S";
               } else {
                  text = PriceConverter.formatQuotePrice("ps", selectedSeries);
                  if (text != null && text.length() > 0)
                     text +=  " P";
               }
            }
            return text != null && text.length() != 0  ? text : "";
          }
         else if (colType == OptionColumn.MONETARY_VALUE_COLUMN) {
            // The "ls" value falls back to "st" and is scaled by the amount of the underlying's
            // currency Money. For example, 100.5 with an amount of 50 is formatted as 5025; with
            // both values NaN the cell is empty.
            double dblQty = selectedSeries.getValueFor("ls");
            if (Double.isNaN(dblQty))
               dblQty = selectedSeries.getValueFor("st");
            if (Double.isNaN(dblQty))
               return "";
            Money contractMultiple = selectedSeries.getUnderlying().getCurrency();
            return contractMultiple.format(contractMultiple.getAmount() * dblQty);
         }
         else if (colType == OptionColumn.NET_CHANGE_COLUMN) {
            String text = PriceConverter.formatQuotePrice("nc", selectedSeries);
            return text != null && text.length() != 0  ? text : "";
         }
         else if (colType == OptionColumn.NET_CHANGE_PERCENT_COLUMN) {
            // NET_CHANGE_PERCENT_COLUMN: the "pnc" number is rounded by the helper below and shown
            // with a trailing " %".
            double dblNetchPercent = selectedSeries.getNumber("pnc");
            // Adding or subtracting 0.005 before cutting to two decimals rounds away from zero.
            // For example, 1.234 becomes 1.239 and shows as "1.23 %". Zero and NaN give an empty
            // cell.
            if (!Double.isNaN(dblNetchPercent) && dblNetchPercent != 0.0) {
               String value;
               if (dblNetchPercent > 0.0)
                  value = cutToTwoDecimals(Double.toString (dblNetchPercent + 0.005));
               else
                  value =  cutToTwoDecimals(Double.toString (dblNetchPercent - 0.005));
               return value + " %";
            } else
               return "";
         }
         else if (colType == OptionColumn.HIGH_COLUMN) {
            String text = PriceConverter.formatQuotePrice("hg", selectedSeries);
            return text != null && text.length() != 0  ? text : "";
         }
         else if (colType == OptionColumn.LOW_COLUMN) {
            String text = PriceConverter.formatQuotePrice("lw", selectedSeries);
            return text != null && text.length() != 0  ? text : "";
         }
         else if (colType == OptionColumn.OPEN_COLUMN) {
            String text = PriceConverter.formatQuotePrice("op", selectedSeries);
            return text != null && text.length() != 0  ? text : "";
         }
         else if (colType == OptionColumn.CLOSE_COLUMN) {
            String text = PriceConverter.formatQuotePrice("cl", selectedSeries);
            return text != null && text.length() != 0  ? text : "";
         }
         else if (colType == OptionColumn.BID_COLUMN) {
            String text = PriceConverter.formatQuotePrice("bd", selectedSeries);
            // A null price text gives an empty cell. A non-zero "bdsz" size is appended in
            // parentheses only when sizes are shown and the price text is not empty; otherwise the
            // bare price is returned.
            if (text != null) {
               if (showTradeSize) {
                  long lngQty = selectedSeries.getRoundedLong("bdsz");
                  if(!Double.isNaN(lngQty)) {
                     if (Double.compare(lngQty, 0.0) != 0)
                        if (text.length() > 0)
                           return text + " ( " + Long.toString(lngQty) + " )";
                  }
               }
            }
            else
               return "";
            return text;
         }
         else if (colType == OptionColumn.BID_SIZE_COLUMN) {
            // A zero size gives an empty cell rather than "0".
            long lngQty = selectedSeries.getRoundedLong("bdsz");
            if(!Double.isNaN(lngQty)) {
               if (Double.compare(lngQty, 0.0) != 0)
                  return Long.toString(lngQty);
               else
                  return "";
            } else
               return "";
         }
         else if (colType == OptionColumn.ASK_COLUMN) {
            String text = PriceConverter.formatQuotePrice("ak", selectedSeries);
            // Mirrors the bid branch with "ak" and "aksz": for example, "1.25" with size 10
            // becomes "1.25 ( 10 )".
            if (text != null) {
               if (showTradeSize) {
                  long lngQty = selectedSeries.getRoundedLong("aksz");
                  if(!Double.isNaN(lngQty)) {
                     if (Double.compare(lngQty, 0.0) != 0)
                        if (text.length() > 0)
                           return  text + " ( " + Long.toString(lngQty) + " )";
                  }
               }
            }
            else
               return "";
            return text;
         }
         else if (colType == OptionColumn.ASK_SIZE_COLUMN) {
            long lngQty = selectedSeries.getRoundedLong("aksz");
            if(!Double.isNaN(lngQty)) {
               if (Double.compare(lngQty, 0.0) != 0)
                  return Long.toString(lngQty);
               else
                  return "";
            } else
               return "";
         }
         else if (colType == OptionColumn.TIMESTAMP_COLUMN) {
            // The "lsts" timestamp is formatted in the time basis held in clock, which setClock
            // can change.
            String text = selectedSeries.getFormattedTimestampIn("lsts", clock);
            return text != null && text.length() > 0 ? text : "";
         }
         else if (colType == OptionColumn.VOLUME_COLUMN) {
            long lngQty = selectedSeries.getRoundedLong("vl");
            // A zero volume is shown as an empty cell, and so is a zero open interest below.
            return lngQty == 0 ? "" : Long.toString(lngQty);
         }
         else if (colType == OptionColumn.OPEN_INTEREST_COLUMN) {
            long lngQty = selectedSeries.getRoundedLong("oi");
            return lngQty == 0 ? "" : Long.toString(lngQty);
         }
         else if (colType == OptionColumn.QUOTED_INSTRUMENT_COLUMN) {
            return QuoteFormatter.quoteText(selectedSeries.getUnderlying());
         }
         else if (colType == OptionColumn.CONTRACT_MONTH_COLUMN) {
            return ContractFactory.describeExpiry(selectedSeries.getUnderlying());
         }
         else return "";
      } catch (Throwable th) {
     }
     return "";
   }

   /**
    * Keeps at most two characters after the first '.'. For example, "-2.505" has its '.' at index
    * 2, so end is 5 and the result is "-2.50"; text shorter than that is returned whole.
    */
   private static String cutToTwoDecimals(String text) {
      int end = text.indexOf('.') + 3;
      return text.substring(0, Math.min(end, text.length()));
   }

   @Override
   public int getRowCount() {
      // The table always has one row; every row index passed to the highlight and cell methods is
      // 0 in practice.
      return 1;
   }

   @Override
   public String getColumnName(int iColumn) {
      // An out-of-range column gives null instead of an exception.
      String strName = null;
      try {
        strName = columnModel.getColumn(iColumn).getHeaderValue().toString();
      } catch (ArrayIndexOutOfBoundsException x)	{
      }
      return strName;
   }

   public void setColumns(Vector columns) {
		synchronized(lock) {
      // Clears every existing column before rebuilding, so the new list replaces the old one
      // rather than extending it.
      while (columnModel.getColumnCount() > 0)
         columnModel.removeColumn(columnModel.getColumn(0));

      // The underlying column is added first when the table view or greeks view is active, or when
      // the registry holds more than one series.
      if (context.getTableView().isActive() || context.getGreeksView().isActive() || seriesMapper.size() > 1) {
         ItemRef col = new ItemRef(OptionColumn.UNDERLYING_COLUMN, 100);
         // The second TableColumn argument is the width, so the ItemRef index serves as the
         // column's preferred width.
         TableColumn column = new TableColumn(0, col.getIndex());
         column.setHeaderValue(col);
         columnModel.addColumn(column);
      }
      for (int i = 0; i < columns.size(); i++) {
         ItemRef col = (ItemRef)columns.elementAt(i);
         TableColumn column = new TableColumn(i, col.getIndex());
         column.setHeaderValue(col);
         columnModel.addColumn(column);
      }
	  // The grid must match the new column count before the structure-changed event makes the view
	  // read highlights.
	  highlighter.resize(columnModel.getColumnCount());
	  fireTableStructureChanged();
		}
   }

   public void setColumnWidths(Vector columns){
	   synchronized (lock) {
         int i =0;
         try {
            // Widths are applied pairwise by position. The loop stops at the first column with no
            // matching element, because elementAt throws and the exception is swallowed.
            while(i<columnModel.getColumnCount()) {
               columnModel.getColumn(i).setPreferredWidth(((ItemRef)(columns.elementAt(i))).getIndex());
               i++;
            }
         } catch (ArrayIndexOutOfBoundsException ax) {}
	  }
   }

   public void applyProperties(TableProperties properties) {
      // The flag gates the sizes appended to the last, bid and ask cells in getValueAt.
      showTradeSize = properties.getBoolean("Show_Bid_Ask_Trade_Size");
   }

  /*
   *	Called when a new list of underlyings is received.
   *	@param underlyings - The list of underlyings.
   */
   public void setUnderlyings(ObjectListView underlyings) {

      // Underlyings registered by the previous call are dropped first, so an empty or null list
      // leaves nothing registered and clears the selection.
      seriesMapper.unregisterUnderlyings(pricingMode);
      if (underlyings == null || underlyings.size() == 0) {
         setUnderlying((Contract)null);
         return;
      }

      HashSet linked = new HashSet(underlyings.size());
      HashMap quotes = new HashMap(underlyings.size());
      // Runs one ModelLoadCallback per underlying; the callbacks fill linked and quotes, which the
      // code below reads.
      LoaderTask loadTask = new LoaderTask("AOFTM - build underlying set");
      Contract underlying;
      for (int i = 0; i < underlyings.size(); i++) {
         underlying = (Contract)underlyings.get(i);
         loadTask.add(new ModelLoadCallback(this, underlying, linked, quotes));
      }
      loadTask.execute();
      loadTask.release();
      boolean refreshColumns = false;
      // More than one linked contract means multiple chains. With exactly one, it still counts as
      // multiple when that contract is not the first input. For example, input [A] linked to {B}
      // gives true, while [A] linked to {A} gives false.
      boolean multipleChains = linked.size() > 1;
      if (linked.size() == 1 && underlyings.size() > 0)
         multipleChains = !linked.contains(underlyings.first());
      // With a single chain and neither view active, the underlying column is removed if present.
      // Otherwise the linked contracts are offered for subscription and the column is inserted at
      // position 0.
      if (!multipleChains && !context.getTableView().isActive() && !context.getGreeksView().isActive()) {
         synchronized  (lock) {
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
               TableColumn column = columnModel.getColumn(i);
               if (((ItemRef)column.getHeaderValue()).getParent() == OptionColumn.UNDERLYING_COLUMN) {
                  columnModel.removeColumn(column);
                  refreshColumns = true;
                  break;
               }
            }
         }
      } else {
         // Allow subscription to underlyings.
         subscriptions.setItems(linked.iterator());
         // Store the Underlying column in the model.
         synchronized  (lock) {
            boolean exists = false;
            for (int i = 0; i < columnModel.getColumnCount(); i++)
               if (((ItemRef)columnModel.getColumn(i).getHeaderValue()).getParent() == OptionColumn.UNDERLYING_COLUMN) {
                  exists = true;
                  break;
               }
            if (!exists) {
               // Columns are taken out and re-added so the new column lands at index 0 and every
               // column gets a model index that matches its new position 0..n.
               ObjectList oldColumns = new ObjectList(columnModel.getColumnCount() + 1);
               for (int i = 0; i < columnModel.getColumnCount(); i++)
                  oldColumns.add(columnModel.getColumn(i));
               while (columnModel.getColumnCount() > 0)
                  columnModel.removeColumn(columnModel.getColumn(columnModel.getColumnCount() - 1));
               ItemRef col = new ItemRef(OptionColumn.UNDERLYING_COLUMN, 100);
               TableColumn column = new TableColumn(0, col.getIndex());
               column.setHeaderValue(col);
               oldColumns.insert(column, 0);
               for (int i = 0; i < oldColumns.size(); i++) {
                  TableColumn oldColumn = (TableColumn) oldColumns.get(i);
                  oldColumn.setModelIndex(i);
                  columnModel.addColumn(oldColumn);
               }
               refreshColumns = true;
            }
         }
      }
      // The grid resize and structure event happen outside the lock but only when a column was
      // added or removed.
      if (refreshColumns) {
         highlighter.resize(columnModel.getColumnCount());
         fireTableStructureChanged();
      }

      // After registering, the first input underlying whose mapped contract resolves to a series
      // is selected. If none resolves, the selection keeps its current value.
      seriesMapper.registerUnderlyings(linked.iterator(), pricingMode);
      for (int i = 0; i < underlyings.size(); i++) {
         Contract mapped = (Contract) quotes.get((Contract)underlyings.get(i));
         if (seriesMapper.getContract(mapped) != null) {
            setUnderlying(mapped);
            return;
         }
      }
   }

  /*
   *	Sets the current underlying instrument.
   *   Adds the table model as a listener on the underlying.
   *	@param underlying - The underlying instrument.
   */
   public void setUnderlying(Contract underlying) {
      synchronized  (lock) {
         // Selecting the series that is already selected, or clearing an empty selection, returns
         // early without events, greeks reload or listener notification.
         if (underlying != null) {
            QuoteModel quote = findSeries(underlying);
            if (quote == selectedSeries)
               return;
            if (selectedSeries != null)
               selectedSeries.removeListener(this);
            selectedSeries = quote;
            if (selectedSeries != null) {
               selectedSeries.addListener(this);
               // The series' format character is kept in exchangeCode whenever a series is
               // selected.
               exchangeCode = selectedSeries.getFormatChar();
            }
         } else {
            if (selectedSeries == null)
               return;
            selectedSeries.removeListener(this);
            selectedSeries = null;
         }
         fireTableDataChanged();
      }
      // The greeks reload and listener notification run outside the lock, after the table has been
      // told its data changed.
      if (greeksUpdater != null)
         greeksUpdater.requestFullReload();
      underlyingUpdater = null;
      notifyListeners();
   }

   final void flushPending() {
      boolean refreshView = false;
      synchronized(lock) {
         // On the call where the counter is 10, highlight states advance and the counter restarts.
         // The first advance comes on the eleventh call, and later advances come every tenth call.
         if (refreshCounter == 10) {
            highlighter.advanceAll();
            refreshView = true;
            refreshCounter = 0;
         }
         refreshCounter++;
         if (pendingUpdate) {
            pendingUpdate = false;
            // Turns the collected tags into pending highlights and clears the set, so each tag is
            // highlighted once per flush.
            highlightChangedCells(changedFields);
            refreshView = true;
            changedFields.clear();
         }
      }
      // Repaints the single row only when something changed and the foreground text layer is
      // showing.
      if (refreshView && displayMode == TextLayer.FORE)
         fireTableRowsUpdated(0, 0);
   }

	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView tags) {

		// The update flag is raised even while suspended, but tags are only collected when not
		// suspended, so a flush during suspension repaints without new highlights.
		pendingUpdate = true;
		boolean tagFound = false;
		boolean needsUpdate = tags.indexOf("ls") >= 0;
		boolean bidChanged = showBidAskQuotes && tags.indexOf("bd") >= 0;
		boolean askChanged = showBidAskQuotes && tags.indexOf("ak") >= 0;

		synchronized (lock) {
			if (!suspended) {
				for (int i = 0; i < tags.size(); i++) {
					String tag = (String)tags.get(i);
					changedFields.add(tag);
				}				
			}			 
		}
		
		// Only an "ls" change, or a "bd"/"ak" change while bid/ask quotes are shown, notifies the
		// tables manager and queues a greeks update for the series' underlying.
		if (needsUpdate || askChanged || bidChanged)
			tagFound = true;

		if(tagFound)
		   context.onFuturesPricesModified();
		
		if (greeksUpdater != null && (needsUpdate || bidChanged || askChanged))
         greeksUpdater.updateInstrument(quote.getUnderlying());
		// Listeners are notified on every quote update, whatever tags it carried.
		notifyListeners();
   }

   /**
    * Field-level insert, delete and replace callbacks are accepted and ignored; this model reacts
    * only to onUnderlyingUpdated.
    */
   @Override
   public void onFieldInserted(QuoteModel quote, String type, double quantity, long modtime, int flags) 
   {
}

   

   @Override
   public void onFieldDeleted(QuoteModel quote, String instrument, double value, long modtime, int flags) {
   }

   @Override
   public void onFieldReplaced(QuoteModel quote, String instrument, double value, double oldBd, long modtime, int flags) {
   }

   private void highlightChangedCells(HashSet paramSet) {
      synchronized(lock) {
         try {
            if (paramSet == null)
               return;
            ItemRef headerValue;
            int netChangeColumnIndex = -1;
            int netChangePercentIndex = -1;
            // A column is marked when the tag set contains its parent's name; the indices of the
            // two net-change columns are remembered along the way.
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
               headerValue = (ItemRef)columnModel.getColumn(i).getHeaderValue();
               if (paramSet.contains(headerValue.getParentName()))
                  highlighter.markPendingAt(0, i);
               if (headerValue.getParent() == OptionColumn.NET_CHANGE_COLUMN)
                  netChangeColumnIndex = i;
               else if (headerValue.getParent() == OptionColumn.NET_CHANGE_PERCENT_COLUMN)
                  netChangePercentIndex = i;
            }
            // The net-change columns are also marked when "ls", "st" or "ps" changes, even if
            // their own tag is absent; the percent column is marked only together with the
            // net-change column.
            if (netChangeColumnIndex > -1 && (paramSet.contains("ls") || paramSet.contains("st") || paramSet.contains("ps")))
               try {
                  highlighter.markPendingAt(0, netChangeColumnIndex);
                  if (netChangePercentIndex > -1)
                     highlighter.markPendingAt(0, netChangePercentIndex);
               } catch (IllegalArgumentException x) {
               }
         } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "determine highlighted cells");
         }
      }
   }

   @Override
   public PriceProvider getPriceProvider() {
      // Price lookups for cells go through the ModelInstrumentSource created in the constructor
      // with this model.
      return cellRenderer;
   }

   @Override
   public QuoteModel getStrikeData() {
      return selectedSeries;
   }

  /*
   *	Returns an instrument series.
   *	@param underlying - The underlying.
   */
   public QuoteModel findSeries(Contract underlying) {
      if (underlying == null)
         return null;
      // A ContractDetails is first reduced to the contract from getContract2 before the registry
      // lookup.
      if (underlying instanceof ContractDetails)
         underlying = ((ContractDetails)underlying).getContract2();
      return seriesMapper.getContract(underlying);
   }

   public DefaultTableColumnModel getColumnModel() {
      return columnModel;
   }

   public byte getHighlight(int row, int column) {
      return highlighter.getState(row, column);
   }

   public void setHighlight(int row, int column) {
      // Delegates to the grid's swapCells with the given cell coordinates.
      highlighter.swapCells(row, column);
   }

   public void clearSelection() {
      synchronized(lock) {
         // Drops all highlights and any pending update so nothing from the old series is flushed
         // after the selection is cleared.
         highlighter.resetAll();
         if (selectedSeries != null) {
            selectedSeries.removeListener(this);
            selectedSeries = null;
         }
         pendingUpdate = false;
         fireTableDataChanged();
      }
      // Unregistering runs outside the lock, using the current pricing mode.
      seriesMapper.unregisterUnderlyings(pricingMode);
   }

   public void dispose() {
      // A second call returns at once, so listeners and timers are released only once.
      if (disposed)
         return;
      disposed = true;
      refreshTimer.cancel();
      clearSelection();
      // Teardown of the account-only objects follows the same FeatureGate check as the constructor
      // that created them.
      if (FeatureGate.hasActiveAccount()) {
         greeksUpdater.cancel();
         greeksUpdater.cancelSafely();
         quoteProvider.removeListener(quoteListener);
         OrderEntryController.getInstance().removeListener(quoteListener);
         quoteProvider = null;
         dataModel = null;
      }
      listeners.release();
      subscriptions.dispose();
      seriesMapper.release();
   }

   public void setShowBidAskQuotes(boolean showFuturesBidAsk) {
      showBidAskQuotes = showFuturesBidAsk;
   }

   public Contract getSelectedUnderlying() {
      if (selectedSeries == null)
         return null;
      // Returns the underlying of the selected series, or null when none is selected.
      return getStrikeData().getUnderlying();
   }

   public ObjectListView buildQuoteSnapshot() {
      ObjectList orders = new ObjectList();
      // Keeps only the working orders for the selected underlying under the current account state
      // and trading mode.
      ObjectListView instrOrders = quoteProvider.getOrdersSorted(OrderEntryController.getInstance().getCurrentAccountState(), OrderEntryController.getInstance().getTradingMode(), getSelectedUnderlying());
      for (int i = 0; i < instrOrders.size(); i++)
         if (OrderStatusHelper.isWorking((CVSOrder)instrOrders.get(i)))
            orders.add((CVSOrder)instrOrders.get(i));
      return orders.getView();
   }

   public ObjectListView buildMonetarySnapshot() {
      ObjectList positions = new ObjectList();
      // Unlike the order snapshot, loaded orders are copied without any status filter.
      positions.addAll(quoteProvider.getLoadedOrders(OrderEntryController.getInstance().getCurrentAccountState(), OrderEntryController.getInstance().getTradingMode(), getSelectedUnderlying()));
      return positions.getView();
   }

   public NetPosition buildTheoreticalQuote() {
      OrderEntryController controller = OrderEntryController.getInstance();
      MessageView acct = controller.getCurrentAccount();
      TradingMode tradingMode = controller.getTradingMode();
      // Net position for the selected underlying in the current account and trading mode;
      // refreshModel treats null as no position.
      return quoteProvider.getPositionFor(acct, tradingMode, getSelectedUnderlying());
   }

   @Override
   public GraphicalItemCollection getCell(int rowIndex, int columnIndex) {
      // The same item collection is returned for every cell; it is null without an active account.
      return dataModel;
   }

   final void refreshModel(ObjectListView orders, ObjectListView closedOrders, boolean positions) {
      GraphicalItemCollection graphicalOrders = dataModel;
      if (graphicalOrders == null) {
         return;
      }
      // Items are rebuilt when the positions flag is set or any order arrived. Profit or loss
      // alone is rescaled when closed orders arrived. Both can happen in one call.
      boolean addGraphicalOrders = positions || orders.size() > 0;
      boolean updateProfitLoss = closedOrders.size() > 0;
      if (addGraphicalOrders) {
         // Rebuild order: one GraphicalOrder for working plus loaded orders, then a
         // GraphicalPosition, then a GraphicalProfitLoss, each added only when it has data.
         graphicalOrders.getItems().clear();
         ObjectList orderList = null;
         ObjectListView snapshot = buildQuoteSnapshot();
         if (snapshot != null && snapshot.size() > 0) {
            if (orderList == null)
               orderList = new ObjectList();
            orderList.addAll(snapshot);
         }
         snapshot = buildMonetarySnapshot();
         if (snapshot != null && snapshot.size() > 0) {
            if (orderList == null)
               orderList = new ObjectList();
            orderList.addAll(snapshot);
         }
         if (orderList != null && orderList.size() > 0) {
            GraphicalOrder graphicalOrder = new GraphicalOrder(rowBuilder, cellBuilder);
            graphicalOrder.setOrders(orderList.getView());
            graphicalOrders.addItem(graphicalOrder);
         }
         underlyingQuote = buildTheoreticalQuote();
         if (underlyingQuote != null) {
            GraphicalPosition positionSet = new GraphicalPosition(rowBuilder, cellBuilder);
            positionSet.setPosition(underlyingQuote);
            graphicalOrders.addItem(positionSet);
         }
         double position = Double.NaN;
         if (underlyingQuote != null) {
            position = underlyingQuote.getPosition().getTotalProfit();
            Contract underlying = underlyingQuote.getInstrument();
            currency = underlying != null ? underlying.getCurrency() : null;
            // For a contract that isTasContract reports true, the Money from
            // ContractUtil.getUnderlying replaces the instrument's currency. It supplies both the
            // currency code and the lot size used later.
            if (ContractFactory.getInstance().isTasContract(underlying))
               currency = ContractUtil.getUnderlying(underlying);
            // Falls back to USD when no currency is known; the amount is NaN when the position has
            // no instrument.
            monetaryValue = new Money(currency != null ? currency.getCurrency() : CurrencyCode.USD);
            if (underlying != null) {
               double pnl = ContractUtil.profitLossValue(underlying, position);
               monetaryValue.setAmount(pnl);
            } else {
               monetaryValue.setAmount(Double.NaN);
            }
         } else {
            monetaryValue = null;
         }
         double pnl = Double.isNaN(position) ? 0.0 : position;
         if (monetaryValue != null && underlyingQuote != null) {
            GraphicalProfitLoss profitLoss = new GraphicalProfitLoss(rowBuilder, cellBuilder);
            profitLoss.setProfitLoss(monetaryValue);
            graphicalOrders.addItem(profitLoss);
         }
      }
      // Closed orders rescale the amount as lot size times total profit. For example, a lot size
      // of 50 and a profit of 2 give 100; with no currency the amount becomes NaN.
      double position = Double.NaN;
      if (updateProfitLoss) {
         if (underlyingQuote != null) {
            position = underlyingQuote.getPosition().getTotalProfit();
         } else {
            monetaryValue = null;
         }
         double lotSize = currency != null ? currency.getAmount() : Double.NaN;
         if (monetaryValue != null) {
            monetaryValue.setAmount(lotSize * position);
         }
      }
      // As in flushPending, the data-changed event is fired only for the foreground layer.
      if (displayMode == TextLayer.FORE)
         fireTableDataChanged();
   }

   @Override
   public void addListener(SimpleListener listener) {
      listeners.add(listener);
   }

   @Override
   public void removeListener(SimpleListener listener) {
      // Removal matches by identity, not equals.
      listeners.removeIdentity(listener);
   }

   final void notifyListeners() {
      // A listener that throws is reported and the remaining listeners are still called.
      for (int i = 0; i < listeners.size(); i++) {
         SimpleListener item = (SimpleListener)listeners.get(i);
         try {
            item.onEvent();
         } catch (Exception x) {
            ErrorReporter.report(x, this.getClass(), "Modules/Options/FuturesTableModel - updated");
         }
      }
   }

   public void setPricingMode(BidAskMode newMode) {
      QuoteModel strike = getStrikeData();
      Contract underlying = strike == null ? null : strike.getUnderlying();
      // The reset task is built with the old and the new mode before the field changes, so it
      // receives both.
      ModelLevelResetTask lro = new ModelLevelResetTask(this, underlying, seriesMapper, pricingMode, newMode);
      pricingMode = newMode;
      // On the event thread the task is started through start(); on any other thread it runs
      // directly on the caller.
      if (SwingUtils.isOnEventThread())
         lro.start();
      else
         lro.run();
   }

   void suspend() {
      suspended = true;
   }
   void resume() {
      suspended = false;	
   }   
   /**
    * Read under the lock in onUnderlyingUpdated; while true, changed tags are not recorded for
    * highlighting.
    */
   private boolean suspended = false;
   public void setClock(TimeBasis type) {
      this.clock = type;
   }

   public ContractCellEditor getSubscriptions() {
      return subscriptions;
   }

   @Override
   public GraphicalOrder getHeaderCell(int rowIndex, int columnIndex) {
      // No header, footer or summary items are supplied; only getCell returns graphical content.
      return null;
   }

   @Override
   public GraphicalOrder getFooterCell(int rowIndex, int columnIndex) {
      return null;
   }

   @Override
   public GraphicalPosition getSummaryCell(int rowIndex, int columnIndex) {
      return null;
   }

  /*
   *	Switches the text layer; returning to the foreground clears highlights and repaints.
   */
  public void setDisplayMode(TextLayer displayMode) {
    // Setting the same layer again does nothing, so highlights are not reset twice.
    if (this.displayMode == displayMode)
      return;
    this.displayMode = displayMode;
    // Leaving FORE only silences later events; returning to FORE drops highlights gathered
    // meanwhile and repaints all data at once.
    if (displayMode == TextLayer.FORE) {
      highlighter.resetAll();
      fireTableDataChanged();
    }
  }

}
