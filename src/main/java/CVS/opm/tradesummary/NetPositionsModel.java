package CVS.opm.tradesummary;

import CVS.quotes.ContractRegistry;
import CVS.quotes.ContractListener;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.Sorter;
import CVS.LifecycleObject;
import CVS.contract.CurrencyCode;
import CVS.contract.Contract;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Model of the net positions: one row per contract, built from the open positions and the fills.
 */

class NetPositionsModel extends LifecycleObject implements  ContractListener
{

    /** Listener registered on the column model of the data source. */
    private SummaryModelListener listener;

    /** Filters the rows. */
    private SummaryFiltersManager dataSource;

    /** Account description, to which this model is associated. */
    private AccountDescription source;

    /** Configuration */
    private TradesSummaryData config;

    /** Net contract positions, list of type NetPositionRow. */
    private ObjectList positions;

    /**
     * Quote session that supplies the last prices.
     */

    private QuoteSession priceConverter;

    /** Registers the contracts of the rows for change notifications. */
    private ContractRegistry listenerHandle;

    /**
     * Observers who want to know when the list changes.
     * These are called after building all records.
     */
    private ObjectList listeners;

    /** How to sort */
    private ColumnComparator sortOrder;

    /** Decimal digits passed to the rows. */
    private int decimals;

    /**
     * Last prices come from a quote session without bid and ask. The registry calls
     * onContractChanged for registered contracts.
     */
    public NetPositionsModel(SummaryColumnModel columnModel)
    {
    this.positions = new ObjectList();
    this.dataSource = new SummaryFiltersManager(columnModel);
    this.listener = new SummaryModelListener(this);
    this.dataSource.getFilters().addListener(this.listener);
    this.priceConverter = new QuoteSession(BidAskMode.NO_BID_ASK);
    this.listenerHandle = new ContractRegistry(this);
    this.listeners = new ObjectList(1);
    };//~constructor

    @Override
    public void release()
    {
    // A second call returns at once. Row contracts are unregistered before the registry itself is
    // released.
    if (isReleased2()) return;
    // remove local from source and dependents
    this.listeners.release();
    ObjectList contracts = this.toModelList(this.positions.getView());
    this.listenerHandle.unregister(contracts.getView());
    this.listenerHandle.release();
    contracts.release();
    this.priceConverter.release();
    this.dataSource.getFilters().removeListener(this.listener);
    this.dataSource.reset();
    this.listener = null;
    this.positions.release();
    this.source = null;
    this.config = null;

    super.release();
    };//~method release

    /**
     * Called from TradesSummaryPanel - createTableHeader
     */
    public SummaryFiltersManager getDataSource()
    {
    return this.dataSource;
    };//~getDataSource

    public AccountDescription getSource()
    // Return data the source (the account)
    // called from NetPositionsSummaryModel - buildSummary
    {return this.source;};//~getSource

    /**
     * Called from TradesSummaryPanel.loadData
     */
    public void bind(AccountDescription source, TradesSummaryData config)
    {
    // Rebuilds at once with the new account and configuration.
    this.source = source;
    this.config = config;
    this.rebuild();
    };//~method bind

    final void refresh()
    {
    this.rebuild();
    };//~method refresh

    /**
     * Called from NetPositionsSummaryModel - buildSummary
     */
    public int getCount()
    {
        return this.positions.size();
    }//~method getCount

    /**
     * Called from NetPositionsSummaryModel - buildSummary
     */
    public RowData getRow(int row)
    {
    return (RowData) this.positions.get(row);
    }//~method getRow

    /**
     * Builds one row per contract, grouped through a HashMap, so it relies on Contract equality
     * and hashing. Open positions come first, so a contract with a position gets its row built
     * from its first position.
     */
    private void rebuild()
    /** Called from this  - setSortOrder
     * Called from this - refresh
     * Called from this - bind
     */
    /* comment:
        Groups the open positions and the fills by contract into rows, sorts and filters the rows,
        replaces the current rows and moves the contract subscriptions from the old rows to the new ones.
    */
    {
      try
        {TradesSummaryData config1 = this.config;

    // Before bind there is no configuration and the rows stay as they are.
    if (config1 == null) return;

    ObjectListView positionsView = config1.getOpenPositions();
    
    ObjectListView fillsView = config1.getFills();
    
    HashMap contractSet = new HashMap(fillsView.size() + positionsView.size());
    NetPositionRow netPositionRow;
    
    FilledOrder fillRecord1;
    OpenOrder position1;
    Contract contract;
    int i;
// Holds the list's lock while reading; writers that lock the same list wait until the loop ends.
synchronized (positionsView.getList())
  {
  for (i = 0; i < positionsView.size(); i++)
    {position1 = (OpenOrder)positionsView.get(i);
    
    contract = position1.getPrice();
    
    netPositionRow = (NetPositionRow)contractSet.get(contract);
    
    if (netPositionRow == null)
      {
        netPositionRow = new NetPositionRow(position1,this.priceConverter,config1.getContext());
      
        contractSet.put(contract,netPositionRow);
        }
    else
      
      {
        netPositionRow.addTrade(position1);
        };
      // Set after every add, since the row reads the decimals only when it recomputes.
      netPositionRow.setDecimals(this.decimals);
      }
  };
    
  synchronized (fillsView.getList())
  {
  for (i = 0; i < fillsView.size(); i++)
    {
        fillRecord1 = (FilledOrder)fillsView.get(i);
      contract = fillRecord1.getPrice();
      netPositionRow = (NetPositionRow)contractSet.get(contract);
      
      if (netPositionRow == null)
        {
            netPositionRow = new NetPositionRow(fillRecord1,this.priceConverter,config1.getContext());
      
        contractSet.put(contract,netPositionRow);
        }
      else
      
        {
            netPositionRow.addTrade(fillRecord1);
        };
      netPositionRow.setDecimals(this.decimals);
    };
  };
    
    ObjectList dbl2 = new ObjectList(contractSet.size());
    Iterator iter = contractSet.values().iterator();
    NetPositionRow np;
    
    while (iter.hasNext())
    {
    np = (NetPositionRow)iter.next();
    dbl2.add(np);
      };
    
    contractSet.clear();
    
    // Without a chosen order, rows fall back to contract order.
    if (this.sortOrder != null)
      {
          Sorter.sort(dbl2,this.sortOrder);
      }
    else
      
      {
      Sorter.sort(dbl2,new ContractComparator());
    };

    // Filter a copy of the records
    dataSource.setRootNode(dbl2);
    
    // Only rows passing the filters are shown, while addFilters receives all the rows.
    ObjectList list1 = this.dataSource.filter((Iterable) dbl2);

    this.dataSource.addFilters(dbl2);

    ObjectList c2;
    ObjectList contracts;

    // Rows are swapped under the positions lock, so readers locking it see either the old set or
    // the new one, never a mix.
    synchronized (this.positions)
      {
      c2 = this.toModelList(this.positions.getView());
      
      this.positions.clear();
      this.positions.addAll(list1.getView());
      
      contracts = this.toModelList(this.positions.getView());
      }
      
      list1.release();

      // change subscriptions
      
      this.listenerHandle.register(contracts.getView());
      // Listeners are notified after the subscriptions change, and they read the new rows.
      this.listenerHandle.unregister(c2.getView());
      
      c2.release();
      contracts.release();

      // Notify the listeners
      this.notifyListeners();
      }
    catch(Throwable exc)
      {ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - update net positions data");
        };//~catch
    }// ~ method rebuild

    /**
     * Called from SummaryTable3 - onRecord
     */
    public void setSortOrder(ColumnComparator order)
    {
    // Every sort change rebuilds all rows from the configuration.
    this.sortOrder = order;
    this.rebuild();
    };

    public void addListener(Refreshable listener)
    {
    this.listeners.add(listener);
    };//~method addListener

    public void removeListener(Refreshable listener)
    {
        this.listeners.removeIdentity(listener);
    }//~method removeListener

    private void notifyListeners()
    /** Notify all listeners that the net positions summary data has changed.
    Called from this - rebuild.
    */
    {
    try
      {for(int i = 0; i < listeners.size(); i++)
        {Refreshable l = (Refreshable) listeners.get(i);
        l.refresh();
        };
     }
    catch(Throwable exc)
      {ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - notify listeners for net positions data");
        };//~catch
    }//~method notifyListeners

    /**
     * Valid only after bind has set a configuration.
     */
    public CurrencyCode getContext()
    // Called from NetPositionsSummaryModel - buildSummary
    {
    return this.config.getContext();
    };//~method getContext

    public void setDecimals(int num)
    {
    this.decimals = num;
    };//~method setDecimals

    /**
     * One contract per row, in row order; duplicates are kept.
     */
    private ObjectList toModelList(ObjectListView positions1)
    // Build the list of the contracts of the given rows
    // Called from this - rebuild and release.
    {ObjectList contracts = new ObjectList(positions1.size());
    for (Iterator iter = positions1.iterator(); iter.hasNext();)
      {
      NetPositionRow np = (NetPositionRow)iter.next();
      
      contracts.add(np.getContract());
        };
    return contracts;
    };//~method toModelList

    /**
     * Implement ContractListener.
     */
    @Override
    public void onContractChanged(Contract contract)
    {
    // Any change to a registered contract rebuilds, sorts and filters the whole model.
    this.rebuild();
    };//~method onContractChanged

};// ~NetPositionsModel
