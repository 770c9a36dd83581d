/*
 * Swing table model showing one row per StrategyService strategy that passes the StrategyColumns
 * filters, each cell computed on demand from its column identifier. It listens to the service, to
 * each row's strategy and to the quote manager, maps each change to a row or cell, highlights
 * changed cells and schedules a cell, row or whole-table event through
 * SwingUtils.invokeNowOrLater. Row order comes from the sort comparator, or when unsorted from
 * filteredStrategies, a symbol list that syncStrategies applies to the rows. Reload, move and
 * resync lock on the strategies list; release detaches what the constructor registered.
 */
package CVS.orders.table.actions;

import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyListener;
import CVS.marketmaking.schedule.StrategyListener2;
import CVS.marketmaking.schedule.StrategyService;
import CVS.trading.status.activity.Activity;
import CVS.strategy.ui.StrategyTooltip;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.G.filter.manager.FilterApplyListener;

import java.util.HashMap;
import java.util.function.Predicate;

import javax.swing.table.TableColumn;

class StrategyTableModel
  extends BaseTableModel
  implements StrategyListener, StrategyListener2, QuoteFieldListener
{
  /**
   * Handed out by getRowFilter; accepts parameters whose symbol matches a strategy shown as a row.
   */
  private final Predicate rowFilter = new StrategyFilter(this);
  
  
  /**
   * Its column identifiers drive valueFor and every id-to-index lookup; StrategyColumns is built
   * over it.
   */
  private OrdersTable columnModel = new OrdersTable();
  /**
   * Row list in display order and the lock for rebuilding, moving and resyncing rows;
   * package-visible so StrategyFilter can scan it.
   */
  final ObjectList strategies = new ObjectList();
  /**
   * Quote subscription for the rows; reports quote changes to onFieldChanged and supplies the bid,
   * ask and last cells.
   */
  private QuotesManager valueProvider = new QuotesManager(this);
  
  private StrategyTooltip nameProvider = new StrategyTooltip();
  
  /**
   * Per-cell highlight levels: change callbacks set them, getCell reads them, each row rebuild
   * recomputes them.
   */
  private HighlightMap cellStore = new HighlightMap(this);
  // symbols of the strategies in their stored display order
  private final ObjectList filteredStrategies = new ObjectList();
  /**
   * Owns the filters: it is given every service strategy and returns only those that pass, which
   * then become rows.
   */
  private final StrategyColumns dataSource;
  private final StrategyRefreshListener refreshListener;
  /**
   * Current sort key and order; an empty key or UNSORTED makes rows follow the symbol order
   * instead.
   */
  private final RowComparator sortState;
  
  public StrategyTableModel()
  {
    this.dataSource = new StrategyColumns(this.columnModel);
    this.refreshListener = new StrategyRefreshListener(this);
    // From here a filter reset calls reload through the refresh listener.
    this.dataSource.getFilters().addListener(this.refreshListener);
    

    this.sortState = new RowComparator();
    

    StrategyService.getInstance().addListener(this);
    try
    {
      synchronized (this.strategies)
      {
        ObjectListView in = StrategyService.getInstance().getStrategies();
        ObjectList cache = new ObjectList();
        cache.addAll(in);
        // The filters are given every service strategy, not just the visible ones.
        this.dataSource.addFilters(cache);
        
        this.dataSource.setRootNode(cache);
        ObjectList visible = this.dataSource.filter(in);
        for (int i = 0; i < visible.size(); i++)
        {
          Strategy strategy = (Strategy)visible.get(i);
          this.strategies.add(strategy);
        }
        // Rows end up in reverse filter order: filtered [A, B, C] become rows [C, B, A].
        this.strategies.reverse();
        // Each row's strategy then reports status, price and size changes to this model.
        for (int i = 0; i < this.strategies.size(); i++) {
          ((Strategy)this.strategies.get(i)).addListener(this);
        }
      }
    }
    catch (Throwable e)
    {
      // Failures are reported, not thrown, so the model is still built with whatever rows were
      // added.
      ErrorReporter.report(e, getClass(), "MM - strategies - create table model");
    }
    // The quote subscription covers exactly the rows just built and runs outside the lock.
    this.valueProvider.registerAsync(this.strategies.getView());
    this.cellStore.rebuildLevels();
    
    // filteredStrategies is still empty here; reload, moveStrategy or replaceFiltered fill it
    // later.
    SwingUtils.invokeNowOrLater(new DataChangedTask(this));
  }
  
  /**
   * Undoes the constructor's setup; quotes are unsubscribed with the row view and row listeners
   * removed before the row list itself is released.
   */
  public void release()
  {
    StrategyService.getInstance().removeListener(this);
    this.valueProvider.unregisterAsync(this.strategies.getView());
    for (int i = 0; i < this.strategies.size(); i++) {
      ((Strategy)this.strategies.get(i)).removeListener(this);
    }
    this.strategies.release();
    this.cellStore.release();
    this.nameProvider.release();
    this.valueProvider.release();
    // initialize is the column model's one-time release of its column store.
    this.columnModel.initialize();
    
    // The refresh listener is removed before the reset, so this reset cannot call reload through
    // it.
    this.dataSource.getFilters().removeListener(this.refreshListener);
    this.dataSource.reset();
  }
  
  public OrdersTable getColumnModel()
  {
    return this.columnModel;
  }
  


  @Override
  public int getRowCount()
  {
    return this.strategies == null ? 0 : this.strategies.size();
  }
  
  @Override
  public int getColumnCount()
  {
    return this.columnModel == null ? 0 : this.columnModel.getColumnCount();
  }
  
  public Strategy getStrategy(int row)
  {
    Strategy out = null;
    if (this.strategies != null) {
      out = (Strategy)this.strategies.get(row);
    }
    return out;
  }
  
  /**
   * Gives -1 for a strategy that is not a row; every change callback uses that to drop the event.
   */
  public int indexOfStrategy(Strategy strategy)
  {
    int out = -1;
    if (this.strategies != null) {
      out = this.strategies.indexOf(strategy);
    }
    return out;
  }
  
  public String getStrategyName(Strategy strategy)
  {
    return this.nameProvider.getTooltip(strategy);
  }
  
  public Priority getCell(int row, int col)
  {
    return this.cellStore.getLevel(row, col);
  }
  
  public String getColumnId(int col)
  {
    String id = null;
    OrdersTable cols = this.columnModel;
    if (cols != null)
    {
      TableColumn column = cols.getColumn(col);
      if (column != null) {
        id = column.getIdentifier().toString();
      }
    }
    return id;
  }
  
  /**
   * Linear search by identifier text, giving the column's index in the column model; -1 when
   * nothing matches, when id is null or when the lookup throws, so a column missing from the model
   * silences its change callbacks.
   */
  public int getColumnIndex(String id)
  {
    int out = -1;
    OrdersTable cols = this.columnModel;
    if (cols != null) {
      try
      {
        for (int i = 0; i < cols.getColumnCount(); i++)
        {
          TableColumn column = cols.getColumn(i);
          if ((column != null) && (column.getIdentifier().toString().equals(id)))
          {
            out = i;
            break;
          }
        }
      }
      catch (Throwable e)
      {
        ErrorReporter.report(e, getClass(), "MM - get column for: " + id);
      }
    }
    return out;
  }
  
  /**
   * Row gives the strategy, column gives its identifier, valueFor gives the value; a missing
   * strategy or column, or any reported error, gives a null cell.
   */
  @Override
  public Object getValueAt(int row, int col)
  {
    Object out = null;
    try
    {
      ObjectList data = this.strategies;
      OrdersTable columns = this.columnModel;
      if ((data != null) && (columns != null))
      {
        Strategy strategy = (Strategy)data.get(row);
        if (strategy != null)
        {
          TableColumn column = columns.getColumn(col);
          if (column != null)
          {
            String id = column.getIdentifier().toString();
            out = valueFor(strategy, id);
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - get value");
    }
    return out;
  }
  
  /**
   * Identifiers are matched with ==, by reference, so only a String instance identical to one of
   * these literals selects a branch; any other id yields null.
   */
  private Object valueFor(Strategy strategy, String id)
  {
    Object out = null;
    try
    {
      if (id == "ID") {
        out = strategy.getDescriptor().getSymbol();
      } else if (id == "NM") {
        out = strategy.getDescriptor().getVenue();
      } else if (id == "AC") {
        out = strategy.getDescriptor().getLabel();
      } else if (id == "CT")
      {
        // CT shows the bid quote contract, swapped for its normalized form only when the factory
        // can resolve it and normalize returns non-null.
        Contract base = strategy.getDescriptor().getBidQuote();
        ContractFactory contractFactory = ContractFactory.getInstance();
        if (contractFactory.canResolve(base))
        {
          Contract future = contractFactory.normalize(base);
          if (future != null) {
            base = future;
          }
        }
        out = base;
      }
      else if (id == "CBD")
      {
        // Price columns go through formatPrice, so a NaN price shows as an empty cell.
        double price = strategy.getCalculatedPrice(PriceType.CALCULATED_BID);
        out = formatPrice(strategy, price);
      }
      else if (id == "CAK")
      {
        double price = strategy.getCalculatedPrice(PriceType.CALCULATED_ASK);
        out = formatPrice(strategy, price);
      }
      else if (id == "OBD")
      {
        double price = strategy.getCalculatedPrice(PriceType.ORDER_BID);
        out = formatPrice(strategy, price);
      }
      else if (id == "OAK")
      {
        double price = strategy.getCalculatedPrice(PriceType.ORDER_ASK);
        out = formatPrice(strategy, price);
      }
      else if (id == "OBZ")
      {
        // Size columns go through formatSize and stay blank while the strategy is idle or stopped.
        int size = strategy.getCalculatedSize(SizeType.ORDER_BID_SIZE);
        out = formatSize(strategy, size);
      }
      else if (id == "OAZ")
      {
        int size = strategy.getCalculatedSize(SizeType.ORDER_ASK_SIZE);
        out = formatSize(strategy, size);
      }
      else if (id == "FBZ")
      {
        int size = strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE);
        out = formatSize(strategy, size);
      }
      else if (id == "FAZ")
      {
        int size = strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE);
        out = formatSize(strategy, size);
      }
      else if (id == "NP")
      {
        int buy = strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE);
        int sell = strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE);
        out = formatPosition(strategy, buy, sell);
      }
      else if (id == "BD") {
        out = this.valueProvider.getQuoteField(strategy, QuoteField.BID);
      } else if (id == "BZ") {
        out = this.valueProvider.getQuoteField(strategy, QuoteField.BID_SIZE);
      } else if (id == "AK") {
        out = this.valueProvider.getQuoteField(strategy, QuoteField.ASK);
      } else if (id == "AZ") {
        out = this.valueProvider.getQuoteField(strategy, QuoteField.ASK_SIZE);
      } else if (id == "LS") {
        out = this.valueProvider.getQuoteField(strategy, QuoteField.LAST);
      } else if (id == "LZ") {
        out = this.valueProvider.getQuoteField(strategy, QuoteField.LAST_SIZE);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - get value");
    }
    return out;
  }
  
  private String formatPrice(Strategy strategy, double price)
  {
    String text = "";
    // NaN means no price and leaves the text empty; other values are formatted with the bid quote
    // contract's price symbol.
    if (!Double.isNaN(price))
    {
      text = PriceCodec.formatValue(strategy.getDescriptor().getBidQuote().getPriceSymbol(), price);
    }
    return text;
  }
  
  private String formatSize(Strategy strategy, int size)
  {
    String text = "";
    EngineState status = strategy.getStatus();
    // Only a strategy neither IDLE nor STOPPED shows its size, so a running strategy with size 0
    // shows "0" while a stopped one shows nothing.
    if ((status != EngineState.IDLE) && (status != EngineState.STOPPED)) {
      text = String.valueOf(size);
    }
    return text;
  }
  
  private String formatPosition(Strategy strategy, int buy, int sell)
  {
    String text = "";
    EngineState status = strategy.getStatus();
    // Same status rule as formatSize. Buy 5 and sell 8 give the short message with quantity 3, buy
    // 8 and sell 5 the long one with quantity 3, equal sizes give empty text.
    if ((status != EngineState.IDLE) && (status != EngineState.STOPPED)) {
      if (buy < sell)
      {
        String size = String.valueOf(sell - buy);
        
        HashMap params = new HashMap(1);
        params.put("quantity", size);
        
        text = Messages.getMessage("OrderEntry", "id_position_details_short", params);

      }
      else if (buy > sell)
      {
        String size = String.valueOf(buy - sell);
        
        HashMap params = new HashMap(1);
        params.put("quantity", size);
        
        text = Messages.getMessage("OrderEntry", "id_position_details_long", params);
      }
    }
    return text;
  }
  

  @Override
  public void onStrategiesChanged()
  {
    reload();
  }
  
  /**
   * Rebuilds rows as the constructor does, then merges the symbol order and reapplies the sort.
   * Quotes are unsubscribed with the old row view before the list is cleared, so the old rows are
   * the ones released.
   */
  final void reload()
  {
    try
    {
      this.valueProvider.unregisterAsync(this.strategies.getView());
      synchronized (this.strategies)
      {
        for (int i = 0; i < this.strategies.size(); i++) {
          ((Strategy)this.strategies.get(i)).removeListener(this);
        }
        this.strategies.clear();
        
        ObjectListView in = StrategyService.getInstance().getStrategies();
        ObjectList temp = new ObjectList();
        temp.addAll(in);
        
        this.dataSource.addFilters(temp);
        this.dataSource.setRootNode(temp);
        
        ObjectList visible = this.dataSource.filter(in);
        for (int i = 0; i < visible.size(); i++)
        {
          Strategy strategy = (Strategy)visible.get(i);
          this.strategies.add(strategy);
        }
        this.strategies.reverse();
        for (int i = 0; i < this.strategies.size(); i++) {
          ((Strategy)this.strategies.get(i)).addListener(this);
        }
      }
      this.valueProvider.registerAsync(this.strategies.getView());
      this.nameProvider.reset();
      
      // The symbol order is merged before sorting because in unsorted mode applySort reorders rows
      // from it; newly seen symbols go to its front.
      rebuildFilteredOrder();
      applySort();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - update");
    }
    // Highlights are rebuilt and the table refreshed even when the rebuild above failed partway.
    this.cellStore.rebuildLevels();
    
    SwingUtils.invokeNowOrLater(new DataChangedTask(this));
  }
  

  @Override
  public void onFieldChanged(Strategy strategy, QuoteField field)
  {
    try
    {
      if ((strategy == null) || (field == null)) {
        return;
      }
      int row = indexOfStrategy(strategy);
      if (row < 0) {
        return;
      }
      String id = null;
      // Fields map to quote column ids; an unmapped field leaves id null, which getColumnIndex
      // turns into -1 so the event is dropped.
      switch (field) {
      case BID: 
        id = "BD";
        break;
      case BID_SIZE: 
        id = "BZ";
        break;
      case ASK: 
        id = "AK";
        break;
      case ASK_SIZE: 
        id = "AZ";
        break;
      case LAST: 
        id = "LS";
        break;
      case LAST_SIZE: 
        id = "LZ";
      }
      int col = getColumnIndex(id);
      if (col < 0) {
        return;
      }
      // The highlight is stored before the cell event is scheduled, so the repaint it causes can
      // read it through getCell.
      this.cellStore.setHighlight(row, col);
      SwingUtils.invokeNowOrLater(new CellUpdatedTask(this, row, col));
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - quote updated");
    }
  }
  


  /**
   * Status decides whether size and position cells show anything, so a status change refreshes the
   * whole row and sets no highlight.
   */
  @Override
  public void onStatusChanged(Strategy strategy, EngineState prev, EngineState current)
  {
    try
    {
      if (strategy == null) {
        return;
      }
      int row = indexOfStrategy(strategy);
      if (row < 0) {
        return;
      }
      SwingUtils.invokeNowOrLater(new RowUpdatedTask(this, row));
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - strategy status changed");
    }
  }
  

  @Override
  public void onPriceChanged(Strategy strategy, PriceType price)
  {
    try
    {
      if ((strategy == null) || (price == null)) {
        return;
      }
      int row = indexOfStrategy(strategy);
      if (row < 0) {
        return;
      }
      int col = -1;
      // Each price type maps to its column; an unmapped type keeps -1 and the event is dropped.
      switch (price) {
      case CALCULATED_BID: 
        col = getColumnIndex("CBD");
        break;
      case CALCULATED_ASK: 
        col = getColumnIndex("CAK");
        break;
      case ORDER_BID: 
        col = getColumnIndex("OBD");
        break;
      case ORDER_ASK: 
        col = getColumnIndex("OAK");
      }
      if (col < 0) {
        return;
      }
      this.cellStore.setHighlight(row, col);
      SwingUtils.invokeNowOrLater(new CellUpdatedTask(this, row, col));
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - strategy price changed");
    }
  }
  

  @Override
  public void onValueChanged(Strategy strategy, SizeType value)
  {
    try
    {
      if ((strategy == null) || (value == null)) {
        return;
      }
      int row = indexOfStrategy(strategy);
      if (row < 0) {
        return;
      }
      int col = -1;
      switch (value) {
      case ORDER_BID_SIZE: 
        col = getColumnIndex("OBZ");
        break;
      case ORDER_ASK_SIZE: 
        col = getColumnIndex("OAZ");
        break;
      case FILLED_BID_SIZE: 
        col = getColumnIndex("FBZ");
        break;
      case FILLED_ASK_SIZE: 
        col = getColumnIndex("FAZ");
      }
      if (col < 0) {
        return;
      }
      this.cellStore.setHighlight(row, col);
      SwingUtils.invokeNowOrLater(new CellUpdatedTask(this, row, col));
      // filled sizes also change the net position column
      if ((value == SizeType.FILLED_ASK_SIZE) || (value == SizeType.FILLED_BID_SIZE))
      {
        col = getColumnIndex("NP");
        if (col < 0) {
          // Returning here only skips the net position refresh; the size cell was already
          // scheduled.
          return;
        }
        this.cellStore.setHighlight(row, col);
        SwingUtils.invokeNowOrLater(new CellUpdatedTask(this, row, col));
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "MM - table model - strategy value changed");
    }
  }
  


  @Override
  public void onActivity(Strategy strategy, Activity activity) {}
  


  /**
   * Removes the row by identity and reinserts it at tarRow in the shortened list: rows [A, B, C]
   * moved from 0 to 2 become [B, C, A]. Clearing the symbol order first makes rebuildFilteredOrder
   * copy the new row order as is. No table event is fired here.
   */
  public void moveStrategy(int srcRow, int tarRow)
  {
    synchronized (this.strategies)
    {
      Strategy obj = (Strategy)this.strategies.get(srcRow);
      this.strategies.removeIdentity(obj);
      this.strategies.insert(obj, tarRow);
    }
    this.filteredStrategies.clear();
    rebuildFilteredOrder();
  }
  
  public ObjectList getFilteredStrategies()
  {
    return this.filteredStrategies;
  }
  
  // adds symbols of new strategies at the front and drops symbols of removed ones
  private void rebuildFilteredOrder()
  {
    if (this.filteredStrategies == null) {
      return;
    }
    try
    {
      ObjectListView filtered = this.filteredStrategies.getView();
      ObjectList out = this.filteredStrategies.copyRange(0, this.filteredStrategies.size());
      
      ObjectListView actual = this.strategies.getView();
      // An empty order is seeded from the rows in row order.
      if (this.filteredStrategies.size() == 0)
      {
        for (Strategy strategy : (Iterable<Strategy>) actual) {
          out.add(strategy.getDescriptor().getSymbol());
        }
      }
      else
      {
        // Each row symbol absent from the old order goes to the front, so several new ones land in
        // reverse row order: order [X] with rows [P, Q, X] becomes [Q, P, X].
        for (Strategy strategy : (Iterable<Strategy>) actual)
        {
          boolean exists = false;
          for (String existing : (Iterable<String>) filtered) {
            if (strategy.getDescriptor().getSymbol().equals(existing))
            {
              exists = true;
              break;
            }
          }
          if (!exists) {
            out.insert(strategy.getDescriptor().getSymbol(), 0);
          }
        }
        // Symbols with no row are dropped; removals act on the copy, so the old order being
        // iterated is not changed mid-loop.
        for (String existing : (Iterable<String>) filtered)
        {
          boolean exists = false;
          for (Strategy strategy : (Iterable<Strategy>) actual) {
            if (existing.equals(strategy.getDescriptor().getSymbol()))
            {
              exists = true;
              break;
            }
          }
          if (!exists) {
            out.removeIdentity(existing);
          }
        }
      }
      // Refilled in place, so holders of getFilteredStrategies see the new order.
      this.filteredStrategies.clear();
      this.filteredStrategies.addAll(out.getView());
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "TableModel.buildStrategiesOrder()");
    }
  }
  

  /**
   * Takes the caller's symbol order as is; when it is non-empty the sort is reapplied, which in
   * unsorted mode reorders rows to match. No table event is fired here.
   */
  public void replaceFiltered(ObjectList filtered)
  {
    this.filteredStrategies.clear();
    ObjectListView in = filtered.getView();
    this.filteredStrategies.addAll(in);
    if (filtered.size() > 0) {
      applySort();
    }
  }
  
  private void syncStrategies(ObjectListView order)
  {
    try
    {
      if ((this.strategies.size() == 0) || (order.size() == 0)) {
        return;
      }
      synchronized (this.strategies)
      {
        // Rows are rebuilt in symbol order: rows [A, B, C] with order [C, A] become [C, A] and B
        // is no longer a row. Per symbol only the first row carrying it is taken.
        ObjectList temp = new ObjectList();
        ObjectListView source = this.strategies.getView();
        for (String id : (Iterable<String>) order) {
          for (Strategy strategy : (Iterable<Strategy>) source) {
            if (id.equals(strategy.getDescriptor().getSymbol()))
            {
              temp.add(strategy);
              break;
            }
          }
        }
        this.strategies.clear();
        this.strategies.addAll(temp.getView());
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "TableModel.orderData() - " + order);
    }
  }
  
  public StrategyColumns getDataSource()
  {
    return this.dataSource;
  }
  
  public void setSort(String key, SortOrder3 order)
  {
    this.sortState.setSortKey(key);
    this.sortState.setSortOrder(order);
    applySort();
    SwingUtils.invokeNowOrLater(new DataChangedTask(this));
  }
  
  private void applySort()
  {
    SortOrder3 order = (SortOrder3)this.sortState.getSortOrder().orElse(SortOrder3.UNSORTED);
    String key = (String)this.sortState.getSortKey().orElse("");
    // Unsorted or keyless means rows follow the stored symbol order; otherwise rows are sorted in
    // place and the symbol order is left unchanged.
    if ((order == SortOrder3.UNSORTED) || (key.isEmpty()))
    {
      syncStrategies(this.filteredStrategies.getView());
    }
    else
    {
      RowComparator cmp = this.sortState;
      Sorter.sort(this.strategies, cmp);
    }
  }
  
  public Predicate getRowFilter()
  {
    return this.rowFilter;
  }
  
  /**
   * Adds another listener to the filters that also hold this model's refresh listener; release
   * removes only the refresh listener.
   */
  public void addListener(FilterApplyListener refreshListener)
  {
    this.dataSource.getFilters().addListener(refreshListener);
  }
}
