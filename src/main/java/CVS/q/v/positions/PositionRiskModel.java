/*
 * Keeps a sorted list of per-instrument ProductPositionManager objects in step with the net
 * positions reported by a NetPositionsMonitor. Each list change posts a RefreshTask, coalesced
 * through refreshPending, which runs populate on the PRM-DM context. populate diffs the
 * instruments, releases managers whose instrument vanished, updates the survivors and builds new
 * managers through ModelBuildTask. It then swaps the result into positions under that list's lock
 * and tells the PricingListener. A single net-position update is posted as a TradeUpdateTask, and
 * applyTrade routes it to the manager of the contract or of its underlying. Code here locks
 * positions itself whenever it reads or replaces the list.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PriceMode;
import CVS.pricing.columns.PricingLogger;
import CVS.q.v.position.NetPositionListener;
import CVS.q.v.position.NetPositionsMonitor;
import CVS.look.settings2.DataSettings;
import CVS.look.settings2.ProductSettings;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.util.Sorter;
import CVS.G.greeks.PricingModel;

import java.util.HashMap;

//---------------------------------------------------------------------------

public class PositionRiskModel extends LifecycleObject implements NetPositionListener
{
  private DataSettings source;
  /**
   * Holds ProductPositionManager entries sorted by product description. populate builds a new list
   * without the lock and copies it in under the list's lock.
   */
  private ObjectList positions;
  private PricingListener listener;

  private NetPositionsMonitor cache;
  /**
   * Stays true from the moment a RefreshTask is posted until it starts running, so a burst of list
   * changes posts only one task.
   */
  volatile boolean refreshPending;

  //-------------------------------------------------------------------------

  public PositionRiskModel(DataSettings source, PricingListener listener)
  {
    this.source = source;
    this.listener = listener;
    this.positions = new ObjectList();

    cache = new NetPositionsMonitor();
    cache.addListener(this);

    // This first populate builds the initial managers on the PRM-DM context, not on the
    // constructing thread.
    scheduleRefresh();
  }

  //-------------------------------------------------------------------------

  @Override
  public void release()
  {
    if(isReleased2())
      return;

    // The listener is removed before the monitor is released. Managers and list are then released
    // while holding the list's lock, the same lock that applyTrade and findPosition take.
    cache.removeListener(this);
    cache.release();

    synchronized(positions)
    {
      for(ProductPositionManager position : (Iterable<ProductPositionManager>)positions)
        position.release();
      positions.release();
    }

    source = null;
    listener = null;
    super.release();
  }

  //-------------------------------------------------------------------------

  public ObjectListView getPositions()
  {
    return positions.getView();
  }

  //-------------------------------------------------------------------------

  public ProductPositionManager findPosition(PositionEntry instrument)
  {
    // Scans linearly under the list lock, matching each manager's product with
    // PositionEntry.equals. A null input or no match returns null.
    if(instrument == null)
      return null;
    synchronized(positions)
    {
      for(ProductPositionManager position : (Iterable<ProductPositionManager>)positions)
      {
        if(position.getProduct().equals(instrument))
          return position;
      }
    }
    return null;
  }

  //-------------------------------------------------------------------------

  private void scheduleRefresh()
  {
    // Only the first call since the last RefreshTask started posts a new one.
    if(refreshPending)
      return;

    refreshPending = true;
    ContextRegistry.getOrCreateInstance().getContext("PRM-DM").post(new RefreshTask(this));
  }

  //-------------------------------------------------------------------------

  final void populate()
  {
    // Runs on the PRM-DM context. It works on a copy of the manager list, so the published list
    // changes only in the single swap near the end.
    PricingLogger.getInstance().log("populate started");
    int addedCount = 0;
    int removedCount = 0;

    try
    {


      ObjectList current = new ObjectList();
      ObjectListView disiredPositions = this.positions.getView();
      current.addAll(disiredPositions);
      ObjectListView updatedPositions = current.getView();

      // Old groups key the current managers by product, holding copies of their source positions.
      // New groups key fresh net positions by instrumentOf, so options land under their
      // underlying. Both maps rely on PositionEntry equals and hashCode.
      HashMap oldGroups = indexPositions(updatedPositions);
      HashMap newGroups = groupByInstrument(cache.getPositions());

      ObjectList added = new ObjectList(newGroups.size());
      ObjectList removed = new ObjectList(oldGroups.size());

      // Example: old keys {A, B} and new keys {B, C} give added = {C} and removed = {A}; B's
      // manager is kept and updated.
      for(Object newGroup : newGroups.keySet())
      {
        PositionEntry key = (PositionEntry)newGroup;
        if(!oldGroups.containsKey(key))
          added.add(key);
      }

      for(Object oldGroup : oldGroups.keySet())
      {
        PositionEntry key = (PositionEntry)oldGroup;
        if(!newGroups.containsKey(key))
          removed.add(key);
      }

      if(removed.size() > 0)
        sortKeys(removed);

      PricingLogger.getInstance().log("populate progress - changes determine");
      // Removed keys are handled in reverse sorted order. For each key, the scan runs from the end
      // and releases and drops at most the first manager found with that product.
      for(int i = removed.size() - 1; i >= 0; i--)
      {
        PositionEntry key = (PositionEntry)removed.get(i);
        for(int j = current.size() - 1; j >= 0; j--)
        {
          ProductPositionManager manager = (ProductPositionManager)current.get(j);
          if(manager.getProduct().equals(key))
          {
            manager.release();
            current.removeRange(j, 1);
            break;
          }
        }
      }

      PricingLogger.getInstance().log("populate progress - old data removed");
      // Every surviving manager whose product has a new group receives that group. Removed
      // managers are already gone, and added keys have no manager yet.
      for(ProductPositionManager manager : (Iterable<ProductPositionManager>)current)
      {
        ObjectList group = (ObjectList)newGroups.get(manager.getProduct());
        if(group == null)
          continue;
        manager.updatePositions(group.getView());
      }

      PricingLogger.getInstance().log("populate progress - existing data updated");

      if(added.size() > 0)
      {
        // Quotes for the underlyings, or for contracts looked up by symbol, are requested before
        // the build tasks run and are unregistered only after their models are collected.
        ObjectList instruments = collectInstruments(added.getView(), source);
        ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(instruments.getView(),
          BidAskMode.TOP_BID_ASK);

        LoaderTask loader = new LoaderTask("PRM-DM");
        ObjectList tasks = new ObjectList(added.size());
        for(Object addedObject : added)
        {
          ObjectList positions2 = (ObjectList)newGroups.get(addedObject);
          if(positions2 == null)
            continue;
          tasks.add(new ModelBuildTask(this, (PositionEntry)addedObject, positions2, source,
            listener));
        }
        for(ModelBuildTask task : (Iterable<ModelBuildTask>)tasks)
          loader.add(task);
        loader.execute();
        // Models are read only after execute returns; the loader and the instrument list are
        // released afterwards.
        for(ModelBuildTask task : (Iterable<ModelBuildTask>)tasks)
          current.add(task.getModel());
        loader.release();

        ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(instruments.getView(),
          BidAskMode.TOP_BID_ASK);
        instruments.release();
      }

      // Resorts only when something was added, since removing entries from a sorted list keeps it
      // sorted.
      if(added.size() > 0)
        sortPositions(current);
      PricingLogger.getInstance().log("populate progress - new data added");

      synchronized(positions)
      {
        // This is the only write to the published list in populate. Readers holding the lock see
        // either the old or the new managers, never a mix.
        positions.clear();
        positions.addAll(current.getView());
      }
      PricingLogger.getInstance().log("populate progress - internal data replaced");

      // The listener is told after the swap, so a callback that calls findPosition finds the new
      // managers.
      if(added.size() > 0 || removed.size() > 0)
        notifyListener(added.getView(), removed.getView());

      addedCount = added.size();
      removedCount = removed.size();

      added.release();
      removed.release();
      current.release();

      // The ObjectLists in both maps are released only after the managers have been updated or
      // built from them.
      releaseGroups(oldGroups);
      releaseGroups(newGroups);


    }
    catch(Throwable e)
    {
      // Any failure is reported and swallowed. The counts logged below then stay 0, giving added =
      // 0, removed = 0 even if changes were found.
      ErrorReporter.report(e, getClass(), "PRM - populate the data model");
    }
    PricingLogger.getInstance().log("populate stopped, added = " + addedCount + ", removed = " +
      removedCount);
  }

  //-------------------------------------------------------------------------

  private HashMap indexPositions(ObjectListView current)
  {
    HashMap map = new HashMap();
    // The copies are separate ObjectLists, which releaseGroups later releases without touching the
    // managers' own lists.
    synchronized(current.getList())
    {
      for(ProductPositionManager productPositionManager :
        (Iterable<ProductPositionManager>)current)
      {
        ProductPositionManager manager = productPositionManager;
        ObjectListView sources = manager.getSourcePositions();
        ObjectList list = new ObjectList(sources.size());
        list.addAll(sources);
        map.put(manager.getProduct(), list);
      }
    }
    return map;
  }

  //-------------------------------------------------------------------------

  private HashMap groupByInstrument(ObjectListView netPositions)
  {
    HashMap map = new HashMap();
    synchronized(netPositions.getList())
    {
      // Positions without an instrument key are dropped. The rest are grouped, and each group
      // starts with capacity 1.
      for(NetPosition position : (Iterable<NetPosition>)netPositions)
      {
        NetPosition position1 = position;
        PositionEntry instrument = instrumentOf(position1);
        if(instrument == null)
          continue;
        ObjectList group = (ObjectList)map.get(instrument);
        if(group == null)
        {
          group = new ObjectList(1);
          map.put(instrument, group);
        }
        group.add(position1);
      }
    }
    return map;
  }

  //-------------------------------------------------------------------------

  private void releaseGroups(HashMap map)
  {
    for(Object o : map.values())
    {
      ObjectList list = (ObjectList)o;
      list.release();
    }
    map.clear();
  }

  //-------------------------------------------------------------------------

  // options are grouped under their underlying instrument
  private PositionEntry instrumentOf(NetPosition position)
  {
    Contract contract = position.getInstrument();
    if(contract == null)
      return null;
    ContractFactory factory = ContractFactory.getInstance();
    if(factory.isOption(contract))
    {
      Contract underlying = factory.asOption(contract).getUnderlying();
      // Each call builds a fresh PositionEntry, so map lookups and the diff in populate depend on
      // value equality, not identity.
      return new PositionEntry(underlying.getInstrument());
    }
    return new PositionEntry(contract.getInstrument());
  }

  //-------------------------------------------------------------------------

  private void sortKeys(ObjectList keys)
  {
    Sorter.sort(keys, new InstrumentComparator(this));
  }

  //-------------------------------------------------------------------------

  private void sortPositions(ObjectList group)
  {
    Sorter.sort(group, new PositionByInstrumentComparator(this));
  }

  //-------------------------------------------------------------------------

  private void notifyListener(ObjectListView added, ObjectListView removed)
  {
    PricingListener listener = this.listener;
    if(listener != null)
    {
      // Copies both views into arrays; added and removed hold PositionEntry keys, not managers.
      PositionEntry[] addedArray = new PositionEntry[added.size()];
      for(int i = 0; i < added.size(); i++)
        addedArray[i] = (PositionEntry)added.get(i);
      PositionEntry[] removedArray = new PositionEntry[removed.size()];
      for(int i = 0; i < removed.size(); i++)
        removedArray[i] = (PositionEntry)removed.get(i);
      listener.onRequestsChanged(this, addedArray, removedArray);
    }
  }

  //-------------------------------------------------------------------------

  private PricingInputs buildInputs(ProductSettings settings, PositionKey key)
  {
    // The product taken from the settings is what gets priced; the key only feeds calculatePrice.
    PositionEntry instrument = settings.getProduct();
    Contract underlying = settings.getUnderlying();
    PriceMode side = settings.getUpdateMode();
    // NaN when the default flag is set; that NaN, or a stored NaN, is replaced by the PricingUtils
    // value below.
    double volatility = settings.isDefaultRoi() ? Double.NaN : settings.getRoiValue();
    PricingModel curve = settings.getModel();
    if(Double.isNaN(volatility))
      volatility = PricingUtils.calculatePrice(instrument, underlying, key);
    if(curve == null)
      curve = PricingUtils.resolveModelType(instrument);
    return new PricingInputs(settings.getProduct(), underlying, side, volatility, curve);
  }

  //-------------------------------------------------------------------------

  private ObjectList collectInstruments(ObjectListView instruments, DataSettings settings)
  {
    ObjectList result;
    // For each instrument the settings' underlying wins; otherwise the contract found by symbol is
    // used. An instrument with neither adds nothing.
    synchronized(instruments.getList())
    {
      result = new ObjectList(instruments.size());
      for(PositionEntry instrument : (Iterable<PositionEntry>)instruments)
      {
        PositionEntry instrument1 = instrument;
        ProductSettings product = settings.findProduct(instrument1);
        if(product != null && product.getUnderlying() != null)
        {
          result.add(product.getUnderlying());
          continue;
        }
        Contract contract = ContractFactory.getInstance().findContract(instrument1.getSymbol());
        if(contract != null)
          result.add(contract);
      }
    }
    return result;
  }

  //-------------------------------------------------------------------------

  final ProductPositionManager createPosition(PositionEntry instrument, ObjectList group,
    DataSettings settings, PricingListener listener)
  {
    // Missing settings are created and stored in the shared DataSettings, so later calls for the
    // same instrument reuse them.
    ProductSettings productSettings = settings.findProduct(instrument);
    if(productSettings == null)
    {
      productSettings = new ProductSettings(instrument);
      settings.putProduct(productSettings);
    }
    // The valuation is the earliest getTickTable value among the group's net-position contracts.
    PricingInputs inputs = buildInputs(productSettings, new PositionKey(instrument,
      new FuturesValuationPicker(group.getView())));
    ProductPositionManager manager = new ProductPositionManager(instrument, group.getView(),
      inputs, listener);
    return manager;
  }

  //-------------------------------------------------------------------------

  @Override
  public void onListChanged()
  {
    // Every list change goes through the coalescing scheduler instead of running populate on the
    // caller's thread.
    scheduleRefresh();
  }

  //-------------------------------------------------------------------------

  @Override
  public void onNetPositionUpdated(Contract contract, NetPosition position)
  {
    scheduleTradeUpdate(contract, position);
  }

  //-------------------------------------------------------------------------

  private void scheduleTradeUpdate(Contract contract, NetPosition position)
  {
    // Trade updates are posted to the same PRM-DM context that runs populate, not applied on the
    // caller's thread.
    ContextRegistry.getOrCreateInstance().getContext("PRM-DM").
      post(new TradeUpdateTask(this, contract, position));
  }

  //-------------------------------------------------------------------------

  final void applyTrade(Contract contract, NetPosition position)
  {
    // Does nothing once released. Otherwise it finds the manager by source match and hands it the
    // contract as received, not the underlying, along with the position.
    if(isReleased2())
      return;

    ProductPositionManager match = null;
    Contract target = contract;
    ContractFactory factory = ContractFactory.getInstance();
    if(factory.isOption(contract))
      target = factory.asOption(contract).getUnderlying();
    synchronized(positions)
    {
      for(int i = 0; i < positions.size(); i++)
      {
        ProductPositionManager manager = (ProductPositionManager)positions.get(i);
        // Matches the product's source against the contract's instrument, or its underlying's for
        // options; the first match wins, and with no match the update is ignored.
        if(manager.getProduct().getSource().equals(target.getInstrument()))
        {
          match = manager;
          break;
        }
      }
    }
    if(match == null)
      return;
    match.replacePosition(contract, position);
  }
}
