package CVS.q.u.v.opm;

import CVS.deviations.table.PositionTree;
import CVS.deviations.table.TreeLayout;
import CVS.deviations.table.OrderTableModel;
import CVS.order.columns.OrderColumn;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.contract.CurrencyCode;
import CVS.volatility.TickOffset;
import CVS.r.order.MessageView;

/**
 * The core component of the order, position, trade, and profit and loss computations.
 */
public interface OrderPositionManager
{
  /**
   * Releases all resources and clears any data
   */
  public abstract void release();

  /**
   * Clears all data
   */
  public abstract void clear();

  /**
   * Computes the filled prices of orders from their fills
   */
  public abstract void computeFilledPrices();

  /**
   * Access operations.
   *
   * @return Operations
   */
  public abstract OperationsManager getOrders();

  /**
   * Access trades.
   *
   * @return Trades
   */
  public abstract OrderFilterPanel getTrades();

  /**
   * Display the positions.
   *
   * @return Positions
   */
  public abstract ProfitLossTracker getPositions();

  /**
   * Access quotes.
   *
   * @return Quotes
   */
  public abstract TradeTableModel getQuotes();

  /**
   * Access executions.
   *
   * @return Executions
   */
  public abstract OrdersAndPositionsMonitorSettings getExecutions();

  /**
   * Access changes.
   *
   * @return Changes
   */
  public abstract PositionTree getChangeTracker();

  /**
   * Return summary information.
   *
   * @return Summaries
   */
  public abstract TreeLayout getSummaries();

  /**
   * Access updates.
   *
   * @return Updates
   */
  public abstract OrderTableModel getUpdates();

  /**
   * Access the positions state.
   * @return state
   */
  public abstract PositionStore getPositionBook();

  /**
   * Select the given column.
   *
   * @param column Column
   */
  public abstract void addColumn( OrderColumn column );

  /**
   * Unselect the given column.
   *
   * @param column Column
   */
  public abstract void removeColumn( OrderColumn column );

  /**
   * Expand the groups of the given column.
   *
   * @param column Column
   */
  public abstract void expandColumn( OrderColumn column );

  /**
   * Collapse the groups of the given column.
   *
   * @param column Column
   */
  public abstract void collapseColumn( OrderColumn column );

  /**
   * Start tracking
   *
   */
  public abstract void start();

  /**
   * Stop tracking
   *
   */
  public abstract void stop();

  /**
   * Resets the manager to original state.
   */
  public abstract void reset();

  /**
   * Access the display settings.
   *
   * @return Display Currency
   */
  public abstract CurrencyCode getDisplaySettings();

  /**
   * Computes profit / loss based on entered bid / offer
   *
   * @param prices Prices
   * @return Profit / loss
   */
  public abstract double getProfitLoss( TickOffset prices );

  /**
   * Compute ticks gained / lost based on specified bid / offer
   *
   * @param prices Prices
   * @return Ticks gained / lost
   */
  public abstract double getTicks( TickOffset prices );

  /**
   * Access the position price based on specified bid / offer
   *
   * @param prices Prices
   * @return Price
   */
  public abstract double getPrice( TickOffset prices );

  /**
   * Access position quantity based on specified bid / offer
   *
   * @param prices Prices
   * @return Quantity
   */
  public abstract int getQuantity( TickOffset prices );

  /**
   * Access position delta based on specified bid / offer
   *
   * @param prices Prices
   * @return Delta
   */
  public abstract double getDelta( TickOffset prices );

  /**
   * Compute total profit / loss
   *
   * @return Profit / loss
   */
  public abstract double getTotalProfitLoss();

  /**
   * Compute total ticks gained / lost
   *
   * @return Ticks gained / lost
   */
  public abstract double getTotalTicks();

  /**
   * Compute total position quantity (i.e. long less short)
   *
   * @return Total position quantity
   */
  public abstract int getTotalQuantity();

  /**
   * Compute total position implied price
   *
   * @return Total position implied price
   */
  public abstract double getTotalPrice();

  /**
   * Compute total position delta
   *
   * @return Total position delta
   */
  public abstract double getTotalDelta();

  /**
   * Compute the worst case profit / loss over the deviation levels
   *
   * @return Worst case profit / loss
   */
  public abstract double getWorstCaseProfitLoss();

  /**
   * Compute the worst case ticks gained / lost over the deviation levels
   *
   * @return Worst case ticks gained / lost
   */
  public abstract int getWorstCaseTicks();

  /**
   * Compute the worst case position implied price over the deviation levels
   *
   * @return Worst case position implied price
   */
  public abstract double getWorstCasePrice();

  /**
   * Compute the worst case position delta over the deviation levels
   *
   * @return Worst case position delta
   */
  public abstract double getWorstCaseDelta();

  /**
   * Refresh the display.
   */
  public abstract void refresh();

  /**
   * Returns the current sorted column.
   * @return Current column key.
   */
  public abstract String getSortKey();

  /**
   * Record selected column for sorting.
   *
   * @param key Column key
   */
  public abstract void setSortKey( String key );

  /**
   * Set the display mode to the one provided
   *
   * @param mode the display mode
   */
  public abstract void setDisplayMode( DisplayMode mode );

  /**
   * Gets the display mode that's being used.
   *
   * @return The display mode being used
   */
  public abstract DisplayMode getDisplayMode();

  /**
   * Invoked to set whether the OPM is enabled
   *
   * @param enable true to enable the OPM
   */
  public abstract void setEnabled(boolean enable);

  /**
   * Invoked when the event columns are updated
   *
   * @param eventColumns the current event columns
   */
  void onEventColumnsUpdated(Iterable eventColumns);

  /**
   * Sorts the rows again by the sort columns of the settings.
   */
  void applySort();

  /**
   * Shows the given account in place of the override account.
   */
  void applyAccount(MessageView account);

  /**
   * Sets whether the OPM is linked to the account risk monitor.
   */
  void setRiskMode(boolean riskMode);

  /**
   * A one-line description of the manager and the account it shows, for the log.
   */
  String getDescription();

  /**
   * The account side: the account shown and its orders and positions.
   */
  TradeTableModel getAccountSelector();
}
