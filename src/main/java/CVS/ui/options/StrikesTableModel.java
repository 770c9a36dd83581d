/*
 * Serves as the Swing table model for an option chain: one row per strike, with call columns, a
 * strike column and put columns whose text comes from per-strike quote adapters, cached greeks and
 * the what-if page. load installs the strike list, wraps each call and put quote in a SyncAdapter
 * and registers this model on every quote; quote callbacks then find the row with indexOfStrike
 * and route highlights through StrikeHighlighter. Custom volatility and custom days edits, clones,
 * pushes and clears go to four put/call sources keyed by strike label, and module listeners are
 * told after most changes. updatePositions rebuilds order, position and profit/loss cell graphics
 * per side, and the three fire methods re-post themselves to the event thread when called
 * elsewhere. dispose ends the model's life by detaching listeners and nulling dataModel, after
 * which most methods return empty results.
 */
package CVS.ui.options;

import CVS.Provisioning;
import CVS.GeneralSettings;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.tooltip.BidAskEstimator;
import CVS.quotes.QuoteModel;
import CVS.quotes.PriceConverter;
import CVS.quotes.SyntheticQuoteListener;
import CVS.cache.ContractCode;
import CVS.cache.TextLayer;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.OptionType;
import CVS.contract.TimeBasis;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.G.greeks.GreekSeries;
import CVS.G.greeks.Greek2;
import CVS.G.greeks.OptionGreeks;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.GraphicalProfitLoss;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderStatusHelper;
import CVS.order.TradingMode;
import CVS.test.InstanceMonitor;
import CVS.whatif.GreeksModel;
import CVS.whatif.WhatIfPage;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

/**
 * Rows are positions in strikes, which the binary searches require to be ascending by strike
 * number and by price; getRowCount counts one row past the last strike, and that row renders
 * empty.
 */
public class StrikesTableModel extends IndexedSelection implements SyntheticQuoteListener, LegSource, CellLookup {

  /**
   * Built in the constructor only when the session has a future series; getPosition returns it, so
   * it may be null.
   */
  private SelectionInfoProvider optionsDescriptor;

  /**
   * Registered on the matching volatility source in the constructor and removed in dispose; the
   * boolean given to each listener is true for the put side.
   */
  private VolatilityUpdateListener putVolListener;
  private VolatilityUpdateListener callVolListener;
  /**
   * Registered on the estimation sources, which hold custom days-to-expiry per strike, and removed
   * in dispose like the volatility listeners.
   */
  private RowUpdateListener putEstListener;
  private RowUpdateListener callEstListener;

  /**
   * Time basis for the TIMESTAMP_COLUMN text; taken from general settings at construction and
   * changed through setPriceMode.
   */
  private TimeBasis priceMode;

  /**
   * Per-side stores of custom volatility text keyed by strike label; written by setValueAt and the
   * clone, clear and push methods, and read back by load to seed each greeks object.
   */
  private ContractVolatility putVolSource;
  private ContractVolatility callVolSource;
  /**
   * Per-side stores of custom days-to-expiry keyed by strike label, used the same way as the
   * volatility sources.
   */
  private GreeksSeries putEstSource;
  private GreeksSeries callEstSource;

  private String name;

  /**
   * Receives the volatility and custom volatility series of the last edited strike in setValueAt;
   * disposed together with the model.
   */
  protected SparklineRenderer changeTracker;

  /**
   * Cell graphics per strike for each side's ORDER_ENTRY_COLUMN; every collection holds an order,
   * a position and a profit/loss item at indexes 0, 1 and 2.
   */
  private NullSafeHashtable callStrikeMap;
  private NullSafeHashtable putStrikeMap;

  /**
   * Last net position seen per strike; its presence decides whether updateSidePositions may run
   * the profit-only recalculation for a row.
   */
  private NullSafeHashtable callPositions;
  private NullSafeHashtable putPositions;

  /**
   * Currency per strike, cached so the profit-only path can scale a new total profit without
   * fetching the position's instrument again.
   */
  private NullSafeHashtable callPrices;
  private NullSafeHashtable putPrices;

  /**
   * Profit/loss amount per strike; the profit-only path changes the cached Money in place and then
   * repaints the cell.
   */
  private NullSafeHashtable callSizes;
  private NullSafeHashtable putSizes;

  /**
   * Greeks per strike and side, supplied by load; null before the first load and after dispose, so
   * methods that read it without a null check depend on a prior load.
   */
  GreeksCache volatilities;

  private OptionsView session;

  private TablesManager dataModel;
  private StrikeColumnModel columnModel;
  private StrikesCellStyler selectionHandler;
  private HighlightController strikeTracker;
  private HighlightColors tableCache;
  private StrikeHighlighter updateQueue;

  /**
   * Must stay ascending by strike number and price for indexOfStrike, findStrike and
   * findNearestRow; those three also lock on this list.
   */
  private ObjectList strikes;
  /**
   * Listeners called by notifyModules after edits, clones, highlights and relevant quote updates.
   */
  private ObjectList moduleListeners;
  /**
   * Row whose strike is nearest the underlying price, recomputed by updateAtmRow.
   */
  private int atmRow = 0;

  private Contract underlying;

  boolean pendingRefresh = false;

  /**
   * Serializes getValueAt, clear and the highlight methods, so a cell is not read while clear
   * empties the strike list and the entry maps.
   */
  private Object lock = new Object();

  private char pendingKey;

  private boolean disposed;

  /**
   * When set, the bid, ask and last cells append the matching trade size in parentheses.
   */
  boolean showBidAskTradeSize;

  private boolean enableBidAskEstimations;
  /**
   * Handed to every SyncAdapter built in load; its activity follows enableBidAskEstimations and
   * its mode follows updateMode.
   */
  private BidAskEstimator stateTimer;

  /**
   * Repaints and highlights happen only while this is TextLayer.FORE; setUpdateMode switches every
   * adapter and flushes pending work on returning to FORE.
   */
  private TextLayer updateMode;

  /**
   * Shared by every graphical order, position and profit/loss item this model creates.
   */
  private ColorSettings drawContext;

  private TooltipSettings drawStyle;
  /**
   * Read once from provisioning in the constructor; gates display of the custom volatility, custom
   * days, custom fair value and variance columns and editing of the first two.
   */
  private boolean customEnabled;
  /**
   * Per-row background colors for traded strikes, set by updateOeColor and read by getColor.
   */
  private StrikesOEColorsController colorPalette;

  /**
   * Wires the model to its sources before any data arrives: the column model comes from the
   * manager's state store and is handed back in dispose, each volatility and estimation source
   * gets a side-specific listener, and all caches start empty with callEntries, putEntries and
   * volatilities null until load.
   */
  public StrikesTableModel(TablesManager dataModel, OptionsView session,
                         ContractVolatility putVolSource, ContractVolatility callVolSource,
                         GreeksSeries putEstSource, GreeksSeries callEstSource,
                         String name) {

    // Paired with onInstanceReleased in finalize, letting InstanceMonitor count live models of
    // this class.
    InstanceMonitor.getInstance().onInstanceCreated(getClass());
    this.session = session;
    disposed = false;
    drawContext = new ColorSettings();
    drawStyle = new TooltipSettings();
    this.name = name;
    // A failure while building the descriptor is reported and leaves optionsDescriptor null
    // instead of aborting construction.
    try {
      OptionKey series = session.getFutureSeries();
      if (series != null) {
        optionsDescriptor = new SelectionInfoProvider(this, series);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "AO: create options data source descriptor");
    }
    // Fixed for the life of this model, as nothing shown reads provisioning again.
    customEnabled = Provisioning.getInstance().hasFeature(6917529027641082368L);

    /// get the column model
    this.columnModel = dataModel.getStateStore();
    this.dataModel = dataModel;
    this.selectionHandler = new StrikesCellStyler(this);
    // HighlightColors must exist before HighlightController, which takes it, and StrikeHighlighter
    // takes the controller and the column model, so this creation order matters; colors are
    // initialized once both are built.
    this.tableCache = new HighlightColors(dataModel.getProperties());
    this.strikeTracker = new HighlightController(this, tableCache);
    this.tableCache.initColors();
    this.updateQueue = new StrikeHighlighter(this.strikeTracker, columnModel);

    this.putVolSource = putVolSource;
    this.callVolSource = callVolSource;
    this.putEstSource = putEstSource;
    this.callEstSource = callEstSource;
    // The boolean argument marks the put side for both listener kinds.
    putVolListener = new VolatilityUpdateListener(this, true);
    callVolListener = new VolatilityUpdateListener(this, false);
    putVolSource.addListener(putVolListener);
    callVolSource.addListener(callVolListener);
    putEstListener = new RowUpdateListener(this, true);
    callEstListener = new RowUpdateListener(this, false);
    putEstSource.addListener(putEstListener);
    callEstSource.addListener(callEstListener);
    changeTracker = new SparklineRenderer();
    callStrikeMap = new NullSafeHashtable();
    putStrikeMap = new NullSafeHashtable();
    putPositions = new NullSafeHashtable();
    callPositions = new NullSafeHashtable();
    putPrices = new NullSafeHashtable();
    callPrices = new NullSafeHashtable();
    putSizes = new NullSafeHashtable();
    callSizes = new NullSafeHashtable();
    strikes = new ObjectList();
    moduleListeners = new ObjectList();

    callEntries = null;
    putEntries = null;
    volatilities = null;
    priceMode = GeneralSettings.getInstance().getTimestampMode();
    this.showBidAskTradeSize = true;
    this.enableBidAskEstimations = false;
    // Estimation starts inactive; readEstimationSetting turns it on from the table properties.
    this.stateTimer = new BidAskEstimator("AO-ST");
    this.stateTimer.setActive(this.enableBidAskEstimations);
    colorPalette = new StrikesOEColorsController();
    // FORE is the default, so load repaints right away until setUpdateMode selects another layer.
    updateMode = TextLayer.FORE;
  }

  /**
   * A second call returns at once because of the disposed flag. Source listeners are removed and
   * quotes detached before the helper objects are released, and dataModel is nulled afterwards, so
   * methods that check dataModel return empty results from then on.
   */
  public void dispose() {
    if (disposed) {
      return;
    }
    disposed = true;
    putVolSource.removeListener(putVolListener);
    callVolSource.removeListener(callVolListener);
    putEstSource.removeListener(putEstListener);
    callEstSource.removeListener(callEstListener);
    if (colorPalette != null) {
      colorPalette.release();
    }
    // Unregisters this model from every loaded quote, so no quote callback reaches a released
    // model.
    detachModels();
    updateQueue.release();
    strikeTracker.release();
    tableCache.release();
    selectionHandler.release();
    if (dataModel != null) {
      // Hands the column model back to the manager's state store, where the constructor took it
      // from.
      dataModel.setStateStore(columnModel);
    }
    strikes.release();
    name = null;
    callEntries = null;
    putEntries = null;
    volatilities = null;
    dataModel = null;
    session = null;
    changeTracker.dispose();
    if (stateTimer != null) {
      stateTimer.release();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
  }

  public TablesManager getDataModel() {
    return dataModel;
  }

  @Override
  public int getColumnCount() {
    // Zero after dispose, because dataModel is then null.
    if (dataModel == null) {
      return 0;
    }
    return columnModel == null ? 0 : columnModel.getColumnCount();
  }

  /**
   * Null after dispose; otherwise the index must lie within the column model, since the entry is
   * cast without a range check.
   */
  public StrikeColumn getColumn(int column) {
    if (dataModel == null) {
      return null;
    }
    return (StrikeColumn) columnModel.getColumn(column);
  }


  public StrikeColumnModel getColumnModel() {
    return columnModel;
  }

  /**
   * Sets the number of decimals shown for the volatility and custom volatility series of every
   * strike, call side first, then put side; every strike needs greeks loaded, since the result of
   * getGreeks is used unchecked.
   */
  public void setVolatility(int volatility) {
    OptionGreeks greeks;
    ContractCode contract;
    for (int i = 0; i < strikes.size(); i++) {
      contract = (ContractCode) strikes.get(i);
      greeks = getGreeks(contract, false);
      greeks.findSeries(Greek2.VOLATILITY).setDecimals(volatility);
      greeks.findSeries(Greek2.VOLATILITYCUSTOM).setDecimals(volatility);
    }
    for (int i = 0; i < strikes.size(); i++) {
      contract = (ContractCode) strikes.get(i);
      greeks = getGreeks(contract, true);
      greeks.findSeries(Greek2.VOLATILITY).setDecimals(volatility);
      greeks.findSeries(Greek2.VOLATILITYCUSTOM).setDecimals(volatility);
    }
  }

  @Override
  public int getRowCount() {
    // An empty or missing list gives zero rows; otherwise the count is one more than the strikes,
    // e.g. 12 strikes give 13 rows, the last one empty.
    if (strikes == null || strikes.size() <= 0) {
      return 0;
    }
    else {
      return strikes.size() + 1;
    }
  }

  public int getAtmRow() {
    return atmRow;
  }

  public int indexOf(ContractCode contract) {
    // A null contract gives -1, the same answer as a number not in the list.
    return contract != null ? indexOfStrike(contract.getNumber()) : -1;
  }

  /**
   * Binary search by strike number; the two ends are checked first, so a number at either end
   * returns without looping and a number outside them returns -1 at once. Example: numbers 10, 20,
   * 30, 40 and 30 sought: mid 1 holds 20, so d1 becomes 2, and mid 2 matches.
   */
  public int indexOfStrike(long number) {
    synchronized (strikes) {
      if (strikes.size() <= 0) {
        return -1;
      }

      int d1 = 0;
      int d2 = strikes.size() - 1;

      ContractCode right = null;
      ContractCode left = (ContractCode) strikes.get(d1);
      if (left.getNumber() == number) {
        return d1;
      }
      right = (ContractCode) strikes.get(d2);
      if (right.getNumber() == number) {
        return d2;
      }
      // Once neither end matches, the number can only be present strictly between them.
      if (!(left.getNumber() < number && number < right.getNumber())) {
        return -1;
      }

      int mid;
      ContractCode value;
      while (d1 <= d2) {
        mid = (d1 + d2) >> 1;
        value = (ContractCode) strikes.get(mid);
        if (value.getNumber() == number) {
          return mid;
        }
        if (value.getNumber() > number) {
          d2 = mid - 1;
        }
        else {
          d1 = mid + 1;
        }
      }
      return -1;
    }
  }

  /**
   * Null for a negative row, the trailing empty row or a strike without greeks; volatilities is
   * read unchecked, so a load must have happened.
   */
  public String getVolatilityText(int row, boolean isPut) {
    ContractCode strike = getStrikeAt(row);
    if (strike == null) {
      return null;
    }
    OptionGreeks optionGreeks = volatilities.getGreeks(strike, isPut);
    if (optionGreeks == null) {
      return null;
    }
    return optionGreeks.getVolatilityPercentText();
  }

  /**
   * NaN plays the part of getVolatilityText's null; the value returned is the greeks'
   * getVariation.
   */
  public double getVolatility(int row, boolean isPut) {
    ContractCode strike = getStrikeAt(row);
    if (strike == null) {
      return Double.NaN;
    }
    OptionGreeks optionGreeks = volatilities.getGreeks(strike, isPut);
    if (optionGreeks == null) {
      return Double.NaN;
    }
    return optionGreeks.getVariation();
  }

  /**
   * Trends come only from the what-if page; without a what-if quote for this strike and side, or
   * for a column kind not listed here, the level is Moneyness.LEVEL.
   */
  public Moneyness getCellLevel(ContractCode ls, boolean isPut, OptionColumn columnType) {
    WhatIfPage whatIfPage = session.getWhatIfPage();
    GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
    if (option == null) {
      return Moneyness.LEVEL;
    }
    if (columnType == OptionColumn.VOLATILITY_COLUMN) {
      return option.getVolatilityTrend();
    }
    if (columnType == OptionColumn.DELTA_COLUMN) {
      return option.getDeltaTrend();
    }
    if (columnType == OptionColumn.GAMMA_COLUMN) {
      return option.getGammaTrend();
    }
    if (columnType == OptionColumn.RHO_COLUMN) {
      return option.getRhoTrend();
    }
    if (columnType == OptionColumn.THETA_COLUMN) {
      return option.getThetaTrend();
    }
    if (columnType == OptionColumn.VEGA_COLUMN) {
      return option.getVegaTrend();
    }
    if (columnType == OptionColumn.FAIR_VALUE_COLUMN) {
      return option.getFairValueTrend();
    }
    if (columnType == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN) {
      return option.getDaysTrend();
    }
    return Moneyness.LEVEL;
  }

  /**
   * Column type 0 is the strike column, 1 the call side and 2 the put side. The strike column
   * shows the strike label, or fixed C and P texts for its select columns. Any exception while
   * building a cell is swallowed and the cell shows null.
   */
  @Override
  public Object getValueAt(int row, int column) {
    if (dataModel == null) {
      return null;
    }
    // Holding lock keeps clear from emptying the strike list while this row is read.
    synchronized (lock) {
      try {
        if (strikes == null) {
          return null;
        }
        // The extra row counted by getRowCount has no strike and shows empty.
        if (row == strikes.size()) {
          return null;
        }
        ContractCode ls = (ContractCode) strikes.get(row);
        StrikeColumn gridColumn = (StrikeColumn) columnModel.getColumn(column);
        if (gridColumn.getColumnType() == 0) {
          /// It is Strike column
          // selection columns show C / P
          if (gridColumn.getKind() == OptionColumn.SELECT_CALL_COLUMN) {
            return "C";
          }
          if (gridColumn.getKind() == OptionColumn.SELECT_PUT_COLUMN) {
            return "P";
          }
          return ls.getLabel();
        }

        // The column type doubles as the quote kind, choosing the call or put entry map.
        QuoteModel sQuote = getQuote(ls, gridColumn.getColumnType());
        boolean isPut = gridColumn.getColumnType() == 2;
        return formatCell(gridColumn.getKind(), ls, sQuote, isPut);
      } catch (Throwable t) {
      }
      return null;
    }
  }

  /**
   * Builds the text of one call or put cell. Greek columns ask the what-if page first and fall
   * back to the cached greeks; custom columns show nothing unless the feature is provisioned;
   * price columns read the SyncAdapter for this strike and side or format the quote through
   * PriceConverter. Any exception, including missing entry maps after clear, becomes null.
   */
  public String formatCell(OptionColumn kind, ContractCode ls, QuoteModel sQuote, boolean isPut) {
    if (sQuote==null) {
      return null;
    }
    // Looked up for every column, although only the bid, ask and average columns use it.
    SyncAdapter entry;
    if (isPut) {
      entry = (SyncAdapter) putEntries.get(ls);
    }
    else {
      entry = (SyncAdapter) callEntries.get(ls);
    }
    try {
      if (kind == OptionColumn.EXPIRATION_DATE_COLUMN) {
        return sQuote.getExpiry().getDateString();
      }
      else if (kind == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN ) {
        WhatIfPage whatIfPage = session.getWhatIfPage();
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getDaysText();
        }
        // Integer.MAX_VALUE from the series means no expiry is known and yields an empty cell.
        int nDays = sQuote.getSeries().daysToExpiryNow();
        if (nDays == Integer.MAX_VALUE) {
          return null;
        }
        return String.valueOf(nDays);
      } else {
      String value = null;
      WhatIfPage whatIfPage = session.getWhatIfPage();
      // When the what-if page has a quote for this strike and side, its text replaces the cached
      // greeks; the same rule holds for delta, gamma, vega, theta, rho and fair value.
      if (kind == OptionColumn.VOLATILITY_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getVolatilityText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getVolatilityText();
      }
      else if (kind == OptionColumn.NET_CHANGE_PERCENT_COLUMN) {
        // Adds 0.005 away from zero, then cuts the text: positive values keep 4 characters and
        // negative values 5, the minus sign included. Example: 1.234 becomes "1.23", but 12.345
        // becomes "12.3", so values of 10 or more lose the second decimal. NaN or exactly 0 shows
        // as an empty string.
        double d = sQuote.getNumber("pnc");
        if (!Double.isNaN(d) && d != 0) {
          String s = null;
          if (d > 0) {
            s = Double.toString(d + 0.005);
            if (s.length() > 4) {
              s = s.substring(0, 4);
            }
          }
          else {
            s = Double.toString(d - 0.005);
            if (s.length() > 5) {
              s = s.substring(0, 5);
            }
          }
          return s + " %";
        }
          return "";
      }
      else if (kind == OptionColumn.VOLATILITY_CUSTOM_COLUMN) {
        // Custom columns stay blank without the provisioned feature, even if a value is stored.
        if (!customEnabled) {
          return null;
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getCustomVolatilityFormatted();
      }
      else if (kind == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN) {
        if (!customEnabled) {
          return null;
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getCustomDaysText();
      }
      else if (kind == OptionColumn.DELTA_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getDeltaText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getDeltaText();
      }
      else if (kind == OptionColumn.GAMMA_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getGammaText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getGammaText();
      }
      else if (kind == OptionColumn.VEGA_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getVegaText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getVegaText();
      }
      else if (kind == OptionColumn.THETA_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getThetaText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getThetaText();
      }
      else if (kind == OptionColumn.RHO_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getRhoText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getRhoText();
      }
      else if (kind == OptionColumn.MONETARY_VALUE_COLUMN) {
        // Takes the first number among the ls, st and ps fields and scales it by the underlying
        // currency's amount; e.g. 2.5 with an amount of 50 formats 125.
        double d = sQuote.getValueFor("ls");
        if (Double.isNaN(d)) {
          d = sQuote.getValueFor("st");
        }
        if (Double.isNaN(d)) {
          d = sQuote.getValueFor("ps");
        }
        if (Double.isNaN(d)) {
          return null;
        }
        Money m = sQuote.getUnderlying().getCurrency();
        return m.format(m.getAmount() * d);
      }
      else if (kind == OptionColumn.VOLUME_COLUMN) {
        // Zero or negative volume gives an empty cell; open interest and the size columns follow
        // the same rule.
        long volume = sQuote.getRoundedLong("vl");
        if (volume > 0) {
          return Long.toString(volume);
        }
        return null;
      }
      else if (kind == OptionColumn.OPEN_INTEREST_COLUMN) {
        long interest = sQuote.getRoundedLong("oi");
        if (interest > 0) {
          return Long.toString(interest);
        }
        return null;
      }
      else if (kind == OptionColumn.FAIR_VALUE_COLUMN) {
        GreeksModel option = whatIfPage == null ? null : whatIfPage.findQuote(ls, isPut ? OptionType.P : OptionType.C);
        if (option != null) {
          return option.getFairValueText();
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getFairValueText();
      }
      else if (kind == OptionColumn.FAIR_VALUE_CUSTOM_COLUMN) {
        if (!customEnabled) {
          return null;
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getCustomFairValueText();
      }
      else if (kind == OptionColumn.VARIANCE_COLUMN) {
        if (!customEnabled) {
          return null;
        }
        OptionGreeks optionGreeks = volatilities.getGreeks(ls, isPut);
        if (optionGreeks == null) {
          return null;
        }
        return optionGreeks.getVariationText();
      }
      else if (kind == OptionColumn.TIMESTAMP_COLUMN) {
        // Formatted in the time basis held in priceMode.
        return sQuote.getFormattedTimestampIn("lsts", priceMode);
      }
      else if (kind == OptionColumn.ASK_COLUMN) {
        // With sizes shown and a positive ask size, the size is appended, so a price 1.25 with
        // size 10 reads "1.25 ( 10 )".
        value = entry.getFormattedPrice("ak");
        if (showBidAskTradeSize) {
          long s = sQuote.getRoundedLong("aksz");
          if (s > 0 && value.length() > 0) {
            return value + " ( " + Long.toString(s) + " )";
          }
        }
        return value;
      }
      else if (kind == OptionColumn.ASK_SIZE_COLUMN) {
        long s = sQuote.getRoundedLong("aksz");
        if (s > 0) {
          return Long.toString(s);
        }
        return null;
      }
      else if (kind == OptionColumn.BID_ASK_AVERAGE_COLUMN) {
        // Needs both sides as numbers: ask 1.30 and bid 1.20 give 1.25, formatted to the adapter's
        // price decimals; otherwise the cell is null.
        double ask = entry.resolveValue("ak");
        double bid = entry.resolveValue("bd");
        if (!Double.isNaN(ask) && !Double.isNaN(bid)) {
          value = PriceConverter.formatValue( (ask + bid) / 2, entry.getPriceDecimals());
        }
        return value;
      }
      else if (kind == OptionColumn.BID_COLUMN) {
        value = entry.getFormattedPrice("bd");
        if (showBidAskTradeSize) {
          long v = sQuote.getRoundedLong("bdsz");
          if (v > 0 && value.length() > 0) {
            return value + " ( " + v + " )";
          }
        }
        return value;
      }
      else if (kind == OptionColumn.BID_SIZE_COLUMN) {
        long v = sQuote.getRoundedLong("bdsz");
        if (v > 0) {
          return Long.toString(v);
        }
        return null;
      }
      else if (kind == OptionColumn.LAST_COLUMN) {
        // Perpetual underlyings get a trailing " D", added at the end only if the price text
        // carries no S or P marker.
        String s = "";
        boolean trading = sQuote.isTrading();
        if (sQuote.getUnderlying().isPerpetual()) {
          s = " D";
        }
        // Prefers ls; st is used only while the quote is not trading; otherwise ps marked " P".
        // When none of them is a number the cell ends up null.
        if (!Double.isNaN(sQuote.getValueFor("ls"))) {
          value = PriceConverter.formatQuotePrice("ls", sQuote);
        }
        else if (!Double.isNaN(sQuote.getValueFor("st")) &&
                 !trading) {
          value = PriceConverter.formatQuotePrice("st", sQuote);
        }
        else if (!Double.isNaN(sQuote.getValueFor("ps"))) {
          value = PriceConverter.formatQuotePrice("ps", sQuote) + " P";
        }

        if (showBidAskTradeSize) {
          long v = sQuote.getRoundedLong("lssz");
          if (v > 0 && value.length() > 0) {
            value = value + " ( " + v + " )";
          }
        }
        if (value != null && value.indexOf("S") == -1 && value.indexOf("P") == -1) {
          value += s;
        }
        return value;
      }
      else if (kind == OptionColumn.SETTLEMENT_COLUMN) {
        // A quote that is not trading shows st; a trading one shows ist marked " S" when that is a
        // number, else ps marked " P". An empty or null result becomes an empty string.
        if (!sQuote.isTrading()) {
          value = PriceConverter.formatQuotePrice("st", sQuote);
        }
        else {
          if (sQuote.isNumber(sQuote.getValueFor("ist"))) {
            value = PriceConverter.formatQuotePrice("ist", sQuote);
            if (value != null && value.length() > 0) {
              value += " S";
            }
          }
          else {
            value = PriceConverter.formatQuotePrice("ps", sQuote);
            if (value != null && value.length() > 0) {
              value += " P";
            }
          }
        }
        if (value == null || value.length() == 0) {
          return "";
        }
        return value;
      }
      else {
        // Any other kind reads the quote field named by its short name, leaving the cell null when
        // that field is NaN.
        if (!Double.isNaN(sQuote.getValueFor(kind.getShortName()))) {
          value = PriceConverter.formatQuotePrice(kind.getShortName(), sQuote);
        }
      }
      return value;
      }
    }
    catch (Throwable t) {
      return null;
    }
  }

  @Override
  public OptionGreeks getGreeks(ContractCode contractCode, boolean isPut) {
    // Null before the first load and after dispose.
    if (volatilities == null) {
      return null;
    }
    return volatilities.getGreeks(contractCode, isPut);
  }

  /**
   * Only the two custom columns accept edits; the new text goes to the side's source keyed by
   * strike label, with this model passed as the origin. An edit equal to the current text is
   * dropped. Edits of any other column only notify modules.
   */
  @Override
  public void setValueAt(Object value, int row, int column) {
    if (dataModel == null) {
      return;
    }
    StrikeColumn gridColumn = (StrikeColumn) columnModel.getColumn(column);
    OptionColumn kind = gridColumn.getKind();
    boolean isPut = gridColumn.getColumnType() == 2;
    if (kind == OptionColumn.VOLATILITY_CUSTOM_COLUMN) {
      ContractCode strike = getStrikeAt(row);
      if (strike == null) {
        return;
      }
      OptionGreeks optionGreeks = volatilities.getGreeks(strike, isPut);
      String old = optionGreeks == null ? "" : optionGreeks.getCustomVolatilityFormatted();
      // A null value compares as an empty string; a null old text never matches, so such an edit
      // is written.
      if (old != null && old.equals(value == null ? "" : value.toString())) {
        return;
      }
      if (isPut) {
        // value is used through toString here, so it must be non-null once it differs from the old
        // text.
        putVolSource.setValue(strike.getLabel(), value.toString(), this);
      }
      else {
        callVolSource.setValue(strike.getLabel(), value.toString(), this);
      }
      notifyModules();
      GreekSeries volSeries = optionGreeks.findSeries(Greek2.VOLATILITY);
      GreekSeries volCustomSeries = optionGreeks.findSeries(Greek2.VOLATILITYCUSTOM);

      // Feeds the sparkline both series of the edited strike after the source has taken the new
      // value.
      changeTracker.setData(volSeries.asSlice(), volCustomSeries.asSlice());
      fireTableCellUpdated(row, column);
    }
    else if (kind == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN) {
      ContractCode strike = getStrikeAt(row);
      if (strike == null) {
        return;
      }
      OptionGreeks optionGreeks = volatilities.getGreeks(strike, isPut);
      String old = optionGreeks == null ? "" : optionGreeks.getCustomDaysText();
      if (old != null && old.equals(value == null ? "" : value.toString())) {
        return;
      }
      if (isPut) {
        putEstSource.setValue(strike.getLabel(), value.toString(), this);
      }
      else {
        callEstSource.setValue(strike.getLabel(), value.toString(), this);
      }
      fireTableCellUpdated(row, column);
    }
    notifyModules();
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    if (dataModel == null) {
      return false;
    }
    StrikeColumn gridColumn = (StrikeColumn) columnModel.getColumn(column);
    OptionColumn kind = gridColumn.getKind();
    return (kind == OptionColumn.VOLATILITY_CUSTOM_COLUMN && customEnabled) ||
        (kind == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN &&
        customEnabled);
  }

  /**
   * Null for negative rows and for the trailing row counted by getRowCount.
   */
  public ContractCode getStrikeAt(int row) {
    if (row >= strikes.size() || row < 0) {
      return null;
    }
    return (ContractCode) strikes.get(row);
  }

  /**
   * Same search as indexOfStrike, returning the strike instead of its row.
   */
  ContractCode findStrike(long number) {
    synchronized (strikes) {
      if (strikes.size() <= 0) {
        return null;
      }

      int d1 = 0;
      int d2 = strikes.size() - 1;

      ContractCode right = null;
      ContractCode left = (ContractCode) strikes.get(d1);
      if (left.getNumber() == number) {
        return left;
      }
      right = (ContractCode) strikes.get(d2);
      if (right.getNumber() == number) {
        return right;
      }
      if (!(left.getNumber() < number && number < right.getNumber())) {
        return null;
      }

      int mid;
      ContractCode value;
      while (d1 <= d2) {
        mid = (d1 + d2) >> 1;
        value = (ContractCode) strikes.get(mid);
        if (value.getNumber() == number) {
          return value;
        }
        if (value.getNumber() > number) {
          d2 = mid - 1;
        }
        else {
          d1 = mid + 1;
        }
      }
      return null;
    }
  }

  /**
   * Strike to SyncAdapter for the call side; rebuilt by load and nulled by clear and dispose, and
   * the quote lookups return null while either side's map is null.
   */
  private Hashtable callEntries;

  /**
   * Set by beginUpdate and cleared by endUpdate.
   */
  private boolean updating = false;

  private Hashtable putEntries;

  @Override
  public ObjectListView getQuotes() {
    // While this model holds no strikes, the session's strike list is returned instead, e.g.
    // before load or after clear.
    if (strikes.size() == 0 && session != null) {
      return session.getStrikes();
    }
    return strikes.getView();
  }

  /**
   * Replaces all table content. Listeners are first removed from the previous quotes. Each new
   * quote is then wrapped in an SyncAdapter that uses the current update mode and
   * estimator. Listeners are added back only after every wrapper is built. The caller's Vector and
   * Hashtables are copied, not kept.
   */
  public void load(Contract underlying, Vector strikes, Hashtable callEntries,
                   Hashtable putEntries, GreeksCache volatilities) {
    // Detaches from the old quotes first, while callEntries and putEntries still hold them.
    detachModels();

    this.underlying = underlying;
    this.callEntries = new Hashtable(callEntries.size());
    this.putEntries = new Hashtable(putEntries.size());
    // The caller's Vector is copied in order without sorting, so it must already be ascending for
    // the binary searches.
    this.strikes.clear();
    for (int i = 0; i < strikes.size(); i++) {
      this.strikes.add( (ContractCode) strikes.elementAt(i));
    }
    SyncAdapter entry;
    Enumeration keys = callEntries.keys();
    while (keys.hasMoreElements()) {
      ContractCode ls = (ContractCode) keys.nextElement();
      QuoteModel sQuote = (QuoteModel) callEntries.get(ls);
      // Each adapter starts with the current update mode and the shared estimator, so a mode
      // change made before load is honored.
      entry = new SyncAdapter(this, sQuote, updateMode, stateTimer);
      this.callEntries.put(ls, entry);
    }

    keys = putEntries.keys();
    while (keys.hasMoreElements()) {
      ContractCode ls = (ContractCode) keys.nextElement();
      QuoteModel sQuote = (QuoteModel) putEntries.get(ls);
      entry = new SyncAdapter(this, sQuote, updateMode, stateTimer);
      this.putEntries.put(ls, entry);
    }

    this.volatilities = volatilities;
    // Registers on the new quotes only after every adapter and the greeks cache are in place.
    attachModels();
    // Runs after the strike list is filled, since the nearest row is searched in it.
    updateAtmRow();
    OptionGreeks info = null;
    ContractCode ls = null;
    // Seeds each strike's custom volatility and custom days from the side's sources by label; a
    // label with nothing stored resets the value to NaN with null text, so values from an earlier
    // load do not remain. The trailing row has no strike and is skipped.
    for (int row = 0; row < getRowCount(); row++) {
      ls = getStrikeAt(row);
      if (ls == null) {
        continue;
      }
      info = volatilities.getGreeks(ls, true);
      if (info != null) {
        PricePoint point = putVolSource.getPoint(ls.getLabel());
        if (point != null) {
          info.setCustomVolatility(point.getValue(), point.getValText());
        }
        else {
          info.setCustomVolatility(Double.NaN, null);
        }
        GreeksValue value = putEstSource.getValue(ls.getLabel());
        if (value != null) {
          info.setCustomDays(value.getValue(), value.getText());
        }
        else {
          info.setCustomDays(Double.NaN, null);
        }
      }
      info = volatilities.getGreeks(ls, false);
      if (info != null) {
        PricePoint point = callVolSource.getPoint(ls.getLabel());
        if (point != null) {
          info.setCustomVolatility(point.getValue(), point.getValText());
        }
        else {
          info.setCustomVolatility(Double.NaN, null);
        }
        GreeksValue value = callEstSource.getValue(ls.getLabel());
        if (value != null) {
          info.setCustomDays(value.getValue(), value.getText());
        }
        else {
          info.setCustomDays(Double.NaN, null);
        }
      }
    }
    // In other update modes the flush and repaint wait until setUpdateMode returns to FORE.
    if (updateMode == TextLayer.FORE) {
      updateQueue.processUpdates();
      fireTableDataChanged();
    }
  }

  private void detachModels() {
    // Either map being null means nothing is attached, as before the first load or after clear.
    if (callEntries == null || putEntries == null) {
      return;
    }
    // Values are copied to an array before the loop, so the map itself is not iterated while
    // listeners change.
    Object[] values = callEntries.values().toArray();
    for (Object value : values) {
      ( (SyncAdapter) value).getContract().removeListener(this);
    }
    values = putEntries.values().toArray();
    for (Object value : values) {
      ( (SyncAdapter) value).getContract().removeListener(this);
    }
  }

  private void attachModels() {
    // Mirrors detachModels and returns without work under the same condition.
    if (callEntries == null || putEntries == null) {
      return;
    }
    Object[] values = callEntries.values().toArray();
    for (Object value : values) {
      ( (SyncAdapter) value).getContract().addListener(this);
    }
    values = putEntries.values().toArray();
    for (Object value : values) {
      ( (SyncAdapter) value).getContract().addListener(this);
    }
  }

  public void updateAtmRow() {
    // dataModel is read once into a local, so a dispose running meanwhile cannot null it halfway
    // through.
    TablesManager dataModel = this.dataModel;
    if (dataModel == null) {
      return;
    }

    double underlyingPrice;
    underlyingPrice = 0.0d;
    // Uses ls while the underlying trades and st otherwise, falling back to ps when that is not a
    // number; an exception leaves the price at its last assigned value, 0.0 at first.
    try {
      QuoteModel sQuote = dataModel.getQuoteFor(underlying);
      if (sQuote.isTrading()) {
        underlyingPrice = sQuote.getValueFor("ls");
      }
      else {
        underlyingPrice = sQuote.getValueFor("st");
      }
      if (!sQuote.isNumber(underlyingPrice)) {
        underlyingPrice = sQuote.getValueFor("ps");
      }
    } catch (Throwable t) {
    }
    atmRow = findNearestRow(underlyingPrice);
  }

  /**
   * Returns the row whose strike price is closest to price: -1 for no strikes, the first row when
   * its price is at or above price, the last row when its price is at or below. Example with
   * strikes 90, 100, 110, 120: 104 gives row 1, 105 gives row 2, 80 gives row 0 and 130 gives row
   * 3.
   */
  public int findNearestRow(double price) {
    int row = -1;
    synchronized (strikes) {
      if (strikes.size() <= 0) {
        return row;
      }

      int d1 = 0;
      int d2 = strikes.size() - 1;

      ContractCode right = null;

      ContractCode left = (ContractCode) strikes.get(d1);
      if (Double.compare(left.getPrice(), price) >= 0) {
        return d1;
      }
      right = (ContractCode) strikes.get(d2);
      if (Double.compare(right.getPrice(), price) <= 0) {
        return d2;
      }

      int mid;
      int compare;
      // Narrows to a single candidate near the price; the neighbor checks below then choose the
      // closer side.
      while (d1 < d2) {
        mid = (d1 + d2) >> 1;

        compare = Double.compare( ( (ContractCode) strikes.get(mid)).getPrice(),
                                 price);
        if (compare == 0) {
          return mid;
        }
        if (compare > 0) {
          d2 = mid - 1;
        }
        else {
          d1 = mid + 1;
        }
      }
      row = d1;
      ContractCode code = (ContractCode) strikes.get(row);

      // Candidate above the price: step down only when the lower neighbor is strictly closer, so
      // an exact midpoint such as 105 between 100 and 110 stays on the higher strike.
      if ( (code.getPrice()) > price) {
        ContractCode next = (ContractCode) strikes.get(row - 1);
        if (next != null &&
            Double.compare(price - next.getPrice(), code.getPrice() - price) <
            0) {
          return row - 1;
        }
        return row;
      }
      else {
        // Candidate at or below the price: step up when the upper neighbor is as close or closer,
        // so a midpoint again picks the higher strike.
        ContractCode last = (ContractCode) strikes.get(row + 1);
        if (last != null &&
            Double.compare(price - code.getPrice(), last.getPrice() - price) >=
            0) {
          return row + 1;
        }
        return row;
      }
    }
  }

  public void clear() {
    synchronized (lock) {
      // Detaches before nulling the maps, because detachModels needs them to reach the quotes; the
      // greeks cache and atmRow are left unchanged.
      detachModels();
      strikes.clear();
      callEntries = null;
      putEntries = null;
      if (updateMode == TextLayer.FORE) {
        fireTableDataChanged();
      }
    }
  }

  public void setPendingKey(char pendingKey) {
    this.pendingKey = pendingKey;
  }

  @Override
  public void onUnderlyingUpdated(QuoteModel sQuote, ObjectListView changed) {
    if (disposed) {
      return;
    }
    if (dataModel == null) {
      return;
    }
    try {
      if (!hasRelevantQuote(changed)) {
        return;
      }
      ContractDetails details = (ContractDetails) sQuote.getUnderlying();
      int row = indexOfStrike(details.getTimestamp());
      if (row < 0) {
        return;
      }
      boolean isPut = details.getOptionType() == OptionType.P;
      byte column = 1;
      if (isPut) {
        column = 2;
      }
      notifyModules();
      if (updateMode == TextLayer.FORE) {
        updateQueue.highlightQuotes(highlightSuspended, column, row, changed);
      }
    } catch (Throwable t) {
      // Errors are reported with the option's contract text and do not reach the quote source.
      ErrorReporter.report(t, getClass(), "quote update:" + sQuote.getUnderlying().toString());
    }
  }

  /**
   * Locks the changed list while scanning it; a change to st counts even without an st column, and
   * any other field counts only when columnModel has a column for it.
   */
  private boolean hasRelevantQuote(ObjectListView changed) {
    if (changed == null) {
      return false;
    }
    synchronized(changed.getList()) {
      if (changed.indexOf("st") >= 0) {
        return true;
      }
      for (int i = 0; i < changed.size(); i++) {
        String key = (String) changed.get(i);
        if (columnModel.containsColumn(key)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * The per-field callbacks do nothing, as updates are handled per quote in onUnderlyingUpdated.
   */
  @Override
  public void onFieldDeleted(QuoteModel sQuote, String cellKey,
                             double oldValue, long timestamp,
                             int sequence) {
  }

  @Override
  public void onFieldInserted(QuoteModel sQuote, String cellKey, double newValue,
                              long timestamp, int sequence) {
  }

  @Override
  public void onFieldReplaced(QuoteModel q, String cellKey,
                              double oldValue, double newValue,
                              long timestamp, int sequence) {
  }

  @Override
  public QuoteModel getOrder(ContractCode strike, boolean isPut) {
    if (isPut) {
      return getQuote(strike, (byte) 2);
    }
    return getQuote(strike, (byte) 1);
  }

  /**
   * Kind 2 picks putEntries and any other kind callEntries; null when the strike is null, either
   * map is missing or the strike has no adapter.
   */
  public QuoteModel getQuote(ContractCode ls, byte kind) {
    if (ls == null) {
      return null;
    }
    Hashtable h = callEntries;
    if (kind == 2) {
      h = putEntries;
    }
    if (putEntries == null || callEntries == null) {
      return null;
    }

    SyncAdapter entry = (SyncAdapter) h.get(ls);
    if (entry == null) {
      return null;
    }
    return entry.getContract();
  }

  /**
   * Same lookup keyed by a table cell; the column type picks the side, so a strike-column cell
   * resolves to the call side.
   */
  public QuoteModel getQuoteAt(int row, int column) {
    ContractCode ls = getStrikeAt(row);
    if (ls == null) {
      return null;
    }
    StrikeColumn gridColumn = getColumn(column);
    if (gridColumn == null) {
      return null;
    }
    Hashtable h = callEntries;
    if (gridColumn.getColumnType() == 2) {
      h = putEntries;
    }
    if (putEntries == null || callEntries == null) {
      return null;
    }

    SyncAdapter entry = (SyncAdapter) h.get(ls);
    if (entry == null) {
      return null;
    }
    return entry.getContract();
  }

  /**
   * Same lookup as getQuoteAt, returning the adapter itself instead of its quote.
   */
  public SyncAdapter getEntryAt(int row, int column) {
    ContractCode ls = getStrikeAt(row);
    if (ls == null) {
      return null;
    }
    StrikeColumn gridColumn = getColumn(column);
    if (gridColumn == null) {
      return null;
    }
    Hashtable h = callEntries;
    if (gridColumn.getColumnType() == 2) {
      h = putEntries;
    }
    if (putEntries == null || callEntries == null) {
      return null;
    }
    SyncAdapter entry = (SyncAdapter) h.get(ls);
    if (entry == null) {
      return null;
    }
    return entry;
  }

  @Override
  public ContractDetails getInstrument(ContractCode strike, boolean isPut) {
    if (strike == null) {
      return null;
    }
    OptionType expectedOptionType = isPut ? OptionType.P : OptionType.C;
    return session.getOptionForWhatIf(strike, expectedOptionType);
  }

  /**
   * Returns the contract of the underlying's current quote held by the data manager; null after
   * dispose or without a quote.
   */
  public Contract getUnderlying() {
    TablesManager dataModel = this.dataModel;
    if (dataModel == null) {
      return null;
    }

    QuoteModel underlyingSourceQuote = dataModel.getQuoteFor(underlying);
    if (underlyingSourceQuote == null) {
      return null;
    }
    return underlyingSourceQuote.getUnderlying();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Position2 getPosition() {
    return optionsDescriptor;
  }

  public StrikesCellStyler getSelectionHandler() {
    return selectionHandler;
  }

  public HighlightController getStrikeTracker() {
    return strikeTracker;
  }

  public HighlightColors getTableCache() {
    return tableCache;
  }

  /**
   * Finds the row by the strike object through the list's indexOf instead of by number; side byte
   * 1 is calls and 2 puts, and nothing is highlighted outside FORE mode.
   */
  public void highlightStrike(boolean isPut, ContractCode strike, Filter source) {
    if (dataModel == null) {
      return;
    }
    synchronized (lock) {
      if (strikes == null) {
        return;
      }
      int row = strikes.indexOf(strike);
      if (row < 0) {
        return;
      }
      int side = isPut ? 2 : 1;
      if (updateMode == TextLayer.FORE) {
        updateQueue.highlightGreeks(highlightSuspended, (byte) side, row, source);
      }
    }
  }

  /**
   * After the optional highlight, fires one change per side for the volatility minichart column
   * over every strike row; if a side lacks that column its index is -1, which equals
   * TableModelEvent.ALL_COLUMNS and repaints the whole rows.
   */
  public void highlightAll(Filter source) {
    if (dataModel == null) {
      return;
    }
    synchronized (lock) {
      if (strikes == null) {
        return;
      }
      if (updateMode == TextLayer.FORE) {
        updateQueue.highlightAllGreeks(highlightSuspended, strikes.size(), source);
      }
      int firstRow = 0;
      int lastRow = strikes.size() - 1;
      fireTableChanged(new TableModelEvent(this, firstRow, lastRow, indexOfColumnInSide(OptionColumn.VOLATILITY_MINICHART_COLUMN, false)));
      fireTableChanged(new TableModelEvent(this, firstRow, lastRow, indexOfColumnInSide(OptionColumn.VOLATILITY_MINICHART_COLUMN, true)));
      notifyModules();
    }
  }

  /**
   * First column of the given kind on any side; -1 when absent or after dispose.
   */
  public int indexOfColumn(OptionColumn kind) {
    if (dataModel == null) {
      return -1;
    }
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      if (((StrikeColumn) columnModel.getColumn(i)).getKind() == kind) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Walks the columns up to the requested index; an out-of-range index or a disposed model gives
   * an empty header.
   */
  @Override
  public String getColumnName(int column) {
    String header = "";
    if (dataModel == null) {
      return header;
    }
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      StrikeColumn gridColumn = (StrikeColumn) columnModel.getColumn(i);
      if (i == column) {
        return gridColumn.getHeaderValue().toString();
      }
    }
    return header;
  }

  /**
   * Searches only the column range the model reports for that side; -1 when the side has no
   * columns or the kind is not there.
   */
  public int indexOfColumnInSide(OptionColumn kind, boolean isPut) {
    if (dataModel == null) {
      return -1;
    }
    int side = 1;
    if (isPut) {
      side = 2;
    }
    int first = columnModel.firstIndexOf((byte) side);
    int last = columnModel.lastIndexOf((byte) side);
    if (first >= 0 && last >= 0) {
      for (int i = first; i <= last; i++) {
        if (((StrikeColumn) columnModel.getColumn(i)).getKind() == kind) {
          return i;
        }
      }
    }
    return -1;
  }

  public void readTradeSizeSetting(TableProperties properties) {
    // Takes effect on the next repaint of the bid, ask and last cells; nothing is fired here.
    showBidAskTradeSize = properties.getBoolean("Show_Bid_Ask_Trade_Size");
  }

  public void readEstimationSetting(TableProperties properties) {
    // Keeps the estimator's activity in step with the property.
    enableBidAskEstimations = properties.getBoolean("Enable Bid Ask Estimations");
    stateTimer.setActive(enableBidAskEstimations);
  }

  public BidAskEstimator getStateTimer() {
    return stateTimer;
  }

  @Override
  public void addListener(SimpleListener listener) {
    moduleListeners.add(listener);
  }

  @Override
  public void removeListener(SimpleListener listener) {
    moduleListeners.remove(listener);
  }

  /**
   * Walks from the end, so a listener removing itself during onEvent does not make the loop skip
   * another; an exception from one listener is reported and the rest still run.
   */
  void notifyModules() {
    for (int i = moduleListeners.size() - 1; i >= 0; i--) {
      SimpleListener listener = (SimpleListener) moduleListeners.get(i);
      if (listener != null) {
        try {
          listener.onEvent();
        } catch (Exception ex) {
          ErrorReporter.report(ex, getClass(), "Modules/Options/StrikesTableModel - updated");
        }
      }
    }
  }

  public SparklineRenderer getChangeTracker() {
    return changeTracker;
  }

  /**
   * Copies each strike's current days-to-expiry text into the side's estimation source; strikes
   * without greeks are skipped, an exception ends the loop and is reported, and modules are
   * notified either way.
   */
  public void cloneDte(boolean isPut) {
    OptionGreeks oldGreeks = null;
    OptionGreeks infoCloned = new OptionGreeks(underlying.getName());
    try {
      ContractCode ls;
      for (int row = 0; row < strikes.size(); row++) {

        ls = (ContractCode) strikes.get(row);
        oldGreeks = volatilities.getGreeks(ls, isPut);
        if (oldGreeks == null) {
          continue;
        }
        if (isPut) {
          putEstSource.setValue(ls.getLabel(), oldGreeks.getDaysToExpiryText(), this);
        }
        else {
          callEstSource.setValue(ls.getLabel(), oldGreeks.getDaysToExpiryText(), this);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "clone DTE [" + isPut + "]");
    }
    infoCloned.dispose();
    notifyModules();
  }

  /**
   * Writes a volatility percent text per strike into the side's volatility source. When calculated
   * is false it copies the current greeks' value; when true and the option has a quote, it
   * recomputes volatility from the option price, underlying price and days using a scratch greeks
   * object. Errors end the loop, are reported, and modules are still notified.
   */
  public void cloneVolatilities(boolean isPut, boolean calculated) {
    TablesManager dataModel = this.dataModel;
    if (dataModel == null) {
      return;
    }

    OptionGreeks oldGreeks = null;
    OptionGreeks infoCloned = new OptionGreeks(this.underlying.getName());
    try {
      ContractCode ls;
      QuoteModel sQuote = dataModel.getQuoteFor(this.underlying);
      // The underlying price is ps while trading and st otherwise, or NaN without a quote.
      double underlyingPrice = sQuote!=null?(sQuote.isTrading()?sQuote.getValueFor("ps"):sQuote.getValueFor("st")):Double.NaN;

      for (int row = 0; row < strikes.size(); row++) {

        ls = (ContractCode) strikes.get(row);
        oldGreeks = volatilities.getGreeks(ls, isPut);
        if (oldGreeks == null) {
          continue;
        }
        if (calculated) {
          QuoteModel sQuote1 = getOrder(ls, isPut);
          if (sQuote1 != null) {
            // Without an underlying price, the strike price of the current greeks is used, and the
            // value then stays for the strikes that follow.
            if (Double.isNaN(underlyingPrice)) {
              underlyingPrice = oldGreeks.getStrikePrice();
            }
            // Days count to the option's psts timestamp while it trades, or to now otherwise.
            double days = sQuote1.isTrading() ? (double) sQuote1.getSeries().daysToExpiry(sQuote1.getTimestamp("psts")) : sQuote1.getSeries().daysToExpiryNow();
            double optionPrice = sQuote1.isTrading() ? sQuote1.getValueFor("ps") : sQuote1.getValueFor("st");
            // Without an option price, both the price and the days come from the existing greeks.
            if (Double.isNaN(optionPrice)) {
              optionPrice = oldGreeks.getSpotPrice();
              days = oldGreeks.getDaysToExpiry();
            }
            // infoCloned is reused for every row, so its inputs are replaced before each read of
            // its volatility text.
            infoCloned.setInputs(isPut, oldGreeks.getVolatilityInput(), optionPrice,
                                 underlyingPrice, oldGreeks.getFormatCode(), oldGreeks.getStyleCode(),
                                 days,
                                 oldGreeks.getInterestRate());
            // Copies the pricing model from the existing greeks only when the scratch object has
            // none.
            if (infoCloned.getModel() == null) {
              infoCloned.setModel(oldGreeks.getModel());
            }
            oldGreeks = infoCloned;
          }
        }
        if (isPut) {
          putVolSource.setValue(ls.getLabel(), oldGreeks.getVolatilityPercentText(), this);
        }
        else {
          callVolSource.setValue(ls.getLabel(), oldGreeks.getVolatilityPercentText(), this);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "clone volatilities [" + isPut + ", " + calculated + "]");
    }
    infoCloned.dispose();
    notifyModules();
  }

  /**
   * Stores an empty text for every strike label in both volatility sources; custom days are left
   * unchanged.
   */
  public void clearVolatilities() {
    OptionGreeks infoCloned = new OptionGreeks(underlying.getName());
    try {
      ContractCode contractCode;
      for (int i = 0; i < strikes.size(); i++) {
        contractCode = (ContractCode) strikes.get(i);
        putVolSource.setValue(contractCode.getLabel(), "", this);
        callVolSource.setValue(contractCode.getLabel(), "", this);
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "clear volatilities");
    }
    infoCloned.dispose();
    notifyModules();
  }

  /**
   * Stores each strike's calculated days-to-expiry text as its custom value, calls before puts;
   * strikes without greeks are skipped and modules are not notified here.
   */
  public void pushDte() {
    OptionGreeks current;
    ContractCode strike;
    for (int i = 0; i < strikes.size(); i++) {
      strike = (ContractCode) strikes.get(i);
      current = getGreeks(strike, false);
      if (current != null) {
        callEstSource.setValue(strike.getLabel(), current.getDaysToExpiryText(), this);
      }
    }
    for (int i = 0; i < strikes.size(); i++) {
      strike = (ContractCode) strikes.get(i);
      current = getGreeks(strike, true);
      if (current != null) {
        putEstSource.setValue(strike.getLabel(), current.getDaysToExpiryText(), this);
      }
    }
  }

  /**
   * Same as pushDte for volatility percent text, written to the volatility sources.
   */
  public void pushVolatilities() {
    OptionGreeks current;
    ContractCode strike;
    for (int i = 0; i < strikes.size(); i++) {
      strike = (ContractCode) strikes.get(i);
      current = getGreeks(strike, false);
      if (current != null) {
          callVolSource.setValue(strike.getLabel(), current.getVolatilityPercentText(), this);
      }
    }
    for (int i = 0; i < strikes.size(); i++) {
      strike = (ContractCode) strikes.get(i);
      current = getGreeks(strike, true);
      if (current != null) {
         putVolSource.setValue(strike.getLabel(), current.getVolatilityPercentText(), this);
      }
    }
  }

  /**
   * A column counts as the put side when its type is 2 or it is the select-put column. With a
   * loaded quote, that quote's contract is returned; otherwise the factory builds an option code
   * from the underlying's symbol, month code, year, side and strike price and looks it up,
   * normalizing the underlying first when it can. Failures are reported and give null.
   */
  public Contract getOptionsContract(int row, int column, Contract underlying) {
    if (dataModel == null) {
      return null;
    }
    if (column >= 0 && column < columnModel.getColumnCount()) {
      StrikeColumn gridColumn = (StrikeColumn) columnModel.getColumn(column);
      boolean isPut = gridColumn.getColumnType() == 2 || gridColumn.getKind() == OptionColumn.SELECT_PUT_COLUMN;
      ContractCode strike = getStrikeAt(row);
      if (strike == null) {
        return null;
      }
      QuoteModel sQuote = getOrder(strike, isPut);
      if (sQuote == null) {
        try {
          ContractFactory factory = ContractFactory.getInstance();
          if (factory.canResolve(underlying)) {
            underlying = factory.normalize(underlying);
            if (underlying == null) {
              return null;
            }
          }
          return factory.findContract(factory.buildOptionCode(underlying.getInstrument().getSymbol(),
              underlying.getMonthCode().getCode(), underlying.getYearCode().getYear(), isPut, strike.getPrice()));
        } catch (Exception ex) {
          ErrorReporter.report(ex, getClass(), "getOptionsContract from " + underlying);
          return null;
        }
      }
      return sQuote.getUnderlying();
    }
    return null;
  }

  /**
   * Keeps only orders OrderStatusHelper reports as working, for the current account and trading
   * mode; the list is empty without a controller.
   */
  public ObjectListView getOrdersAt(int row, int column) {
    ObjectList orders = new ObjectList();
    Contract contract = getOptionsContract(row, column, getUnderlying());
    AccountDescription account = OrderEntryAPI.getInstance().getAccount();
    TradingMode mode = OrderEntryAPI.getInstance().getTradingMode();
    OrderEntryController controller = OrderEntryController.getInstance();
    ObjectListView allOrders = controller == null ? null : OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, mode, contract);
    if (allOrders != null) {
      for (CVSOrder order : (Iterable<CVSOrder>) allOrders) {
        if (OrderStatusHelper.isWorking(order)) {
          orders.add(order);
        }
      }
    }
    return orders.getView();
  }

  /**
   * Takes every order the API returns for the instrument, with no status filter.
   */
  public ObjectListView getPendingOrdersAt(int row, int column) {
    ObjectList orders = new ObjectList();
    Contract contract = getOptionsContract(row, column, getUnderlying());
    AccountDescription account = OrderEntryAPI.getInstance().getAccount();
    TradingMode mode = OrderEntryAPI.getInstance().getTradingMode();
    OrderEntryController controller = OrderEntryController.getInstance();
    if (controller != null) {
      orders.addAll(OrderEntryAPI.getInstance().getOrdersForInstrument(account, mode, contract));
    }
    return orders.getView();
  }

  public NetPosition getPositionAt(int row, int column) {
    // Null when no option contract can be resolved for the cell.
    Contract contract = getOptionsContract(row, column, getUnderlying());
    if (contract == null) {
      return null;
    }
    return findPosition(contract);
  }

  /**
   * Uses the API's account key and trading mode; null when no order-entry controller exists.
   */
  NetPosition findPosition(Contract contract) {
    OrderEntryController controller = OrderEntryController.getInstance();
    if (controller == null) {
      return null;
    }
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    return api.getPositionFor(api.getAccountKey(), api.getTradingMode(), contract);
  }

  /**
   * Returns the cached graphics for the strike on the column's side; strike-column cells use the
   * call map, and strikes never drawn give null.
   */
  @Override
  public GraphicalItemCollection getCell(int row, int column) {
    if (dataModel == null) {
      return null;
    }
    StrikeColumn gridColumn = (StrikeColumn) columnModel.getColumn(column);
    boolean isPut = gridColumn.getColumnType() == 2;

    ContractCode sc = getStrikeAt(row);
    if (sc == null) {
      return null;
    }
    if (isPut) {
      return (GraphicalItemCollection) putStrikeMap.get(sc);
    }
    else {
      return (GraphicalItemCollection) callStrikeMap.get(sc);
    }
  }

  /**
   * Updates the call side, then the put side; does nothing after dispose.
   */
  public void updatePositions(ObjectListView changedContracts, ObjectListView positionContracts, boolean all) {
    if (disposed) {
      return;
    }
    updateSidePositions(changedContracts, positionContracts, all, false);
    updateSidePositions(changedContracts, positionContracts, all, true);
  }

  /**
   * For each strike with a quote on this side, either rebuilds the order-entry cell (orders,
   * position, profit/loss and, when enabled, the row color) or only rescales the cached profit,
   * and repaints the cell when something changed. The cell's column is this side's
   * ORDER_ENTRY_COLUMN.
   */
  private void updateSidePositions(ObjectListView changedContracts, ObjectListView positionContracts,
                                   boolean all, boolean isPut) {
    TablesManager dataModel = this.dataModel;
    if (dataModel == null) {
      return;
    }
    int column = indexOfColumnInSide(OptionColumn.ORDER_ENTRY_COLUMN, isPut);
    NullSafeHashtable cells = isPut ? putStrikeMap : callStrikeMap;
    NullSafeHashtable positions = isPut ? putPositions : callPositions;
    NullSafeHashtable prices = isPut ? putPrices : callPrices;
    NullSafeHashtable sizes = isPut ? this.putSizes : this.callSizes;
    ContractFactory factory = ContractFactory.getInstance();
    for (int row = 0; row < getRowCount(); row++) {
      try {
        ContractCode strike = getStrikeAt(row);
        QuoteModel sQuote = getOrder(strike, isPut);
        if (sQuote == null) {
          continue;
        }
        // With all false, a row rebuilds only if its contract, normalized and reduced to its
        // underlying when it is a strategy, is in changedContracts; otherwise the profit alone is
        // recalculated when a position is cached and the contract is in positionContracts.
        boolean refresh = all;
        boolean recalcProfit = false;
        if (!all) {
          Contract contract = factory.normalize(sQuote.getUnderlying());
          if (factory.isStrategy(contract)) {
            contract = ContractFactory.getInstance().getUnderlying(contract);
          }
          refresh = changedContracts.indexOfEqual(contract) >= 0;
          if (!refresh) {
            recalcProfit = positions.get(strike) != null && positionContracts.indexOfEqual(contract) >= 0;
          }
        }
        boolean updated = false;
        if (refresh) {
          GraphicalItemCollection collection = (GraphicalItemCollection) cells.get(strike);
          // Working and pending orders are merged; orders stays null when both are empty, which
          // clears the order graphic below.
          ObjectList orders = null;
          ObjectListView workingOrders = getOrdersAt(row, column);
          if (workingOrders != null && workingOrders.size() > 0) {
            if (orders == null) {
              orders = new ObjectList();
            }
            orders.addAll(workingOrders);
          }
          ObjectListView pendingOrders = getPendingOrdersAt(row, column);
          if (pendingOrders != null && pendingOrders.size() > 0) {
            if (orders == null) {
              orders = new ObjectList();
            }
            orders.addAll(pendingOrders);
          }
          if (orders != null) {
            GraphicalOrder graphicalOrder;
            if (collection == null) {
              // A new collection holds the order, position and profit/loss items in this order,
              // because later lookups read them by index 0, 1 and 2.
              collection = new GraphicalItemCollection();
              graphicalOrder = new GraphicalOrder(drawContext, drawStyle);
              collection.addItem(graphicalOrder);
              collection.addItem(new GraphicalPosition(drawContext, drawStyle));
              collection.addItem(new GraphicalProfitLoss(drawContext, drawStyle));
              cells.put(strike, collection);
            }
            else {
              graphicalOrder = (GraphicalOrder) collection.getItem(0);
            }
            graphicalOrder.setOrders(orders.getView());
            updated = true;
          }
          else if (collection != null) {
            GraphicalOrder graphicalOrder = (GraphicalOrder) collection.getItem(0);
            // The cell counts as changed only if the graphic held orders before.
            if (graphicalOrder.getOrders() != null) {
              graphicalOrder.setOrders((ObjectListView) null);
              updated = true;
            }
          }
          Money currency = (Money) prices.get(strike);
          Money profitLoss = (Money) sizes.get(strike);
          NetPosition position = getPositionAt(row, column);
          if (position != null) {
            GraphicalPosition graphicalPosition;
            GraphicalProfitLoss graphicalProfitLoss;
            // Creates the three-item collection here when no orders created one above.
            if (collection == null) {
              GraphicalItemCollection newCollection = new GraphicalItemCollection();
              newCollection.addItem(new GraphicalOrder(drawContext, drawStyle));
              graphicalPosition = new GraphicalPosition(drawContext, drawStyle);
              newCollection.addItem(graphicalPosition);
              graphicalProfitLoss = new GraphicalProfitLoss(drawContext, drawStyle);
              newCollection.addItem(graphicalProfitLoss);
              cells.put(strike, newCollection);
            }
            else {
              graphicalPosition = (GraphicalPosition) collection.getItem(1);
              graphicalProfitLoss = (GraphicalProfitLoss) collection.getItem(2);
            }
            graphicalPosition.setPosition(position);
            positions.put(strike, position);
            ContractProfitEngine engine = position.getPosition();
            // Profit is scaled by the instrument currency's amount: a total profit of 3.0 with an
            // amount of 50 gives 150. A missing profit engine gives NaN.
            double profit = engine == null ? Double.NaN : engine.getTotalProfit();
            currency = position.getInstrument().getCurrency();
            profitLoss = new Money(currency.getCurrency());
            profitLoss.setAmount(currency.getAmount() * profit);
            graphicalProfitLoss.setProfitLoss(profitLoss);
            updated = true;
          }
          else {
            // Without a position, the cached one is dropped, the cached profit is zeroed, and
            // existing graphics are cleared, counting as a change only if they held something.
            positions.remove(strike);
            if (profitLoss != null) {
              profitLoss.setAmount(0.0);
            }
            if (collection != null) {
              GraphicalPosition graphicalPosition = (GraphicalPosition) collection.getItem(1);
              GraphicalProfitLoss graphicalProfitLoss = (GraphicalProfitLoss) collection.getItem(2);
              if (graphicalPosition.getPosition() != null) {
                graphicalPosition.setPosition((OrderEntry) null);
                updated = true;
              }
              if (graphicalProfitLoss.getProfitLoss() != null) {
                graphicalProfitLoss.setProfitLoss((Money) null);
                updated = true;
              }
            }
          }
          // With Color_Traded_Strikes on, the strike's traded position also sets the row
          // background through updateOeColor.
          if (dataModel.getProperties().getBoolean("Color_Traded_Strikes")) {
            NetPosition tradedPosition = findPosition(sQuote.getUnderlying());
            if (tradedPosition != null) {
              GraphicalPosition graphicalPosition = getGraphicalPosition(cells, strike);
              if (graphicalPosition != null) {
                graphicalPosition.setPosition(tradedPosition);
                updateOeColor(tradedPosition, graphicalPosition, row, isPut);
                updated = true;
              }
            }
          }
          // Caches currency and profit for the profit-only path; both may be null when no position
          // has been seen.
          prices.put(strike, currency);
          sizes.put(strike, profitLoss);
        }
        // A NaN profit counts as zero, and the cell repaints only when the amount differs: cached
        // 150, new profit 3.2 and amount 50 give 160, so it repaints.
        if (recalcProfit) {
          Money currency = (Money) prices.get(strike);
          Money profitLoss = (Money) sizes.get(strike);
          NetPosition position = (NetPosition) positions.get(strike);
          double profit = Double.NaN;
          if (position != null) {
            ContractProfitEngine engine = position.getPosition();
            profit = engine == null ? Double.NaN : engine.getTotalProfit();
          }
          if (Double.isNaN(profit)) {
            profit = 0.0;
          }
          if (profitLoss != null) {
            double amount = currency.getAmount() * profit;
            if (Double.compare(amount, profitLoss.getAmount()) != 0) {
              profitLoss.setAmount(amount);
              updated = true;
            }
          }
        }
        if (updated) {
          fireTableCellUpdated(row, column);
        }
      } catch (Throwable thr) {
        ErrorReporter.report(thr, getClass());
      }
    }
  }

  /**
   * Clears the series of every strike's greeks, calls first, then puts.
   */
  public void recalcGreeks() {
    OptionGreeks current;
    for (int i = 0; i < strikes.size(); i++) {
      current = getGreeks( (ContractCode) strikes.get(i), false);
      if (current != null) {
          current.clearSeries();
      }
    }
    for (int i = 0; i < strikes.size(); i++) {
      current = getGreeks( (ContractCode) strikes.get(i), true);
      if (current != null) {
          current.clearSeries();
      }
    }
  }

  /**
   * Passed to every highlight call on updateQueue; suspend and resume toggle it.
   */
  private boolean highlightSuspended = false;

  void suspend() {
    highlightSuspended = true;
  }

  void resume() {
    highlightSuspended = false;
  }

  public void setPriceMode(TimeBasis mode) {
    // Repaints only when the mode actually changes and the model is in FORE.
    if (this.priceMode != mode) {
      this.priceMode = mode;
      if (updateMode == TextLayer.FORE) {
        fireTableDataChanged();
      }
    }
  }

  /**
   * If the kind is not on that side the column is -1, which AbstractTableModel turns into a
   * repaint of the whole row.
   */
  public void refreshEstimation(long number, OptionColumn kind, boolean isPut) {
    try {
      int row = -1;
      int column = -1;
      row = indexOfStrike(number);
      if (row < 0) {
        return;
      }
      column = indexOfColumnInSide(kind, isPut);

      fireTableCellUpdated(row, column);
    } catch (Throwable thr) {
      ErrorReporter.report(thr, getClass(), "AO - update estimations for Strike Table");
    }
  }


  /**
   * Sends the mode to the estimator and to every adapter's sink. The maps are read into locals
   * first so a clear that nulls the fields meanwhile does not break the loops, and each map is
   * locked while its values are walked. Returning to FORE flushes pending highlights and repaints;
   * with no data loaded the mode still changes but nothing is flushed.
   */
  public void setUpdateMode(TextLayer mode) {
    if (this.updateMode == mode) {
      return;
    }
    updateMode = mode;
    stateTimer.setMode(mode);
    Hashtable calls = callEntries;
    Hashtable puts = putEntries;
    if (calls == null || puts == null) {
      return;
    }
    synchronized (calls) {
      for (SyncAdapter entry : (Collection<SyncAdapter>) calls.values()) {
        entry.setSink(mode);
      }
    }

    synchronized (puts) {
      for (SyncAdapter entry : (Collection<SyncAdapter>) puts.values()) {
        entry.setSink(mode);
      }
    }
    if (mode == TextLayer.FORE) {
      updateQueue.processUpdates();
      fireTableDataChanged();
    }
  }

  /**
   * Starts the estimator shared by all adapters.
   */
  public void startStateTimer() {
    stateTimer.start();
  }

  /**
   * Enables the adapters of the new visible rows and disables those that left the window, taking
   * getIndex and getCount from before the change as the old first and last rows. Example: old 10
   * to 30, new 15 to 35 disables 10 to 14; new 5 to 25 disables 26 to 30.
   */
  @Override
  public void setIndexes(int fromRow, int toRow) {
    try {
      int prevRow = getIndex();
      int prevLastRow = getCount();
      super.setIndexes(fromRow, toRow);
      for (int i = fromRow; i <= toRow; i++) {
        ContractCode ls = getStrikeAt(i);
        if (ls == null) {
          continue;
        }
        SyncAdapter entry = (SyncAdapter) callEntries.get(ls);
        if (entry != null) {
          entry.setEnabled(true);
        }
        entry = (SyncAdapter) putEntries.get(ls);
        if (entry != null) {
          entry.setEnabled(true);
        }
      }

      if (prevRow < fromRow) {
        // scroll down
        int lastRemovedRow = fromRow - 1;
        int firstRemovedRow = prevRow;
        // Capped at the old last row, so a jump far down disables only rows that had been visible.
        lastRemovedRow = Math.min(lastRemovedRow, prevLastRow);
        for (int i = firstRemovedRow; i <= lastRemovedRow; i++) {
          ContractCode ls = getStrikeAt(i);
          if (ls != null) {
            SyncAdapter entry = (SyncAdapter) callEntries.get(ls);
            if (entry != null) {
              entry.setEnabled(false);
            }
            entry = (SyncAdapter) putEntries.get(ls);
            if (entry != null) {
              entry.setEnabled(false);
            }

          }
        }
      }
      if (toRow < prevLastRow) {
        // scroll up
        int firstRemovedRow = toRow + 1;
        int lastRemovedRow = prevLastRow;
        // Raised to the old first row, so a jump far up disables only rows that had been visible.
        firstRemovedRow = Math.max(firstRemovedRow, prevRow);
        for (int i = firstRemovedRow; i <= lastRemovedRow; i++) {
          ContractCode ls = getStrikeAt(i);
          if (ls != null) {
            SyncAdapter entry = (SyncAdapter) callEntries.get(ls);
            if (entry != null) {
              entry.setEnabled(false);
            }
            entry = (SyncAdapter) putEntries.get(ls);
            if (entry != null) {
              entry.setEnabled(false);
            }
          }
        }
      }
    }catch (Throwable thr) {
      ErrorReporter.report(thr, getClass(), "Options - visible rows changed");
    }
  }

  @Override
  public GraphicalOrder getHeaderCell(int row, int column) {
    return null;
  }

  @Override
  public GraphicalOrder getFooterCell(int row, int column) {
    return null;
  }

  @Override
  public GraphicalPosition getSummaryCell(int row, int column) {
    return null;
  }

  /**
   * A position with zero order quantity takes the aggregate color for both background colors;
   * otherwise the pending color follows the position's side. Failures are reported and leave the
   * row color unchanged.
   */
  public void updateOeColor(NetPosition position, GraphicalPosition graphicalPosition, int row, boolean isPut) {
    try {
      GraphicalPosition summaryPosition = null;
      Color aggregateColor = graphicalPosition.getColor("agregate color");
      Color pendingColor = null;
      if  (position.getOrderQuantity() == 0) {
        pendingColor = aggregateColor;
      }
    else {
        pendingColor = graphicalPosition.colorForSide(graphicalPosition.getSide());
      }
      colorPalette.setBackgroundColor(row, pendingColor, aggregateColor, isPut);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "StrikesTableModel - setOEColor");
    }

  }

  /**
   * Returns the cached collection's position item at index 1, or a fresh item when none is cached;
   * the fresh item is not stored in the map.
   */
  private GraphicalPosition getGraphicalPosition(NullSafeHashtable hash, ContractCode strike) {
    GraphicalPosition graphicalPosition = null;
    try {
      GraphicalItemCollection collection = (GraphicalItemCollection) hash.get(strike);
      if (collection == null) {
        graphicalPosition = new GraphicalPosition(drawContext, drawStyle);
      }
      else {
        graphicalPosition = (GraphicalPosition) collection.getItem(1);
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, getClass(), "StrikesTableModel - getGraphicalPosition");
    }
    return graphicalPosition;
  }

  /**
   * Null when the palette is gone; otherwise the row's stored background color.
   */
  public Color getColor(int row) {
    if (colorPalette != null) {
      return colorPalette.getColor(row);
    }
    return null;
  }

  /**
   * Starts a batch of changes; endUpdate repaints the rows once for the whole batch.
   */
  public void beginUpdate() {
    updating = true;
  }

  public void endUpdate() {
    // Fires one full data change, which the override below re-posts to the event thread when
    // needed.
    updating = false;
    fireTableDataChanged();
  }

  /**
   * Clears every row background; updateSidePositions sets them again for traded strikes.
   */
  public void resetColors() {
    if (colorPalette != null) {
      colorPalette.clearColors();
    }
  }

  /**
   * Quote callbacks can arrive off the event thread, so such calls are re-posted with invokeLater
   * as a CellUpdateTask, and only event-thread calls fire directly.
   */
  @Override
  public void fireTableCellUpdated(int row, int column) {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new CellUpdateTask(this, row, column));
      return;
    }
    super.fireTableCellUpdated(row, column);
  }

  /**
   * Same event-thread rule as fireTableCellUpdated, using a TableDataChangedTask.
   */
  @Override
  public void fireTableDataChanged() {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new TableDataChangedTask(this));
      return;
    }
    super.fireTableDataChanged();
  }

  /**
   * Same event-thread rule, carrying the given event in a TableChangedTask.
   */
  @Override
  public void fireTableChanged(TableModelEvent tme) {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new TableChangedTask(this, tme));
      return;
    }
    super.fireTableChanged(tme);

  }
}
