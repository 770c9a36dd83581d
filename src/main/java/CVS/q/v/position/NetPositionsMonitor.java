package CVS.q.v.position;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.ContractConverter;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PricingLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Hashtable;

/**
 * Manages positions for the user.
 */
public class NetPositionsMonitor extends LifecycleObject 
  implements PositionListener
{
  /**
   * Holds the current account's positions, taken from a PositionSource, with a lookup keyed by GUI
   * contract. The source is a SyntheticPositionTracker when show fills is on, and a
   * PositionTracker otherwise.
   */
  private ObjectList listeners;
  private ObjectList positions;
  private Hashtable netPositionsByKey;//Contract,NetPosition
  private ProductChangeListener accountWatcher;
  private SettingsListener settingsWatcher;
  private PositionSource source;

  /**
   * Constructs an instance.
   */
  public NetPositionsMonitor()
  {
    this.positions = new ObjectList();
    this.netPositionsByKey = new Hashtable();
    this.listeners = new ObjectList(1);
    // Both watchers must exist before reload, because it reads the account, trading mode and show
    // fills setting from them.
    this.accountWatcher = new ProductChangeListener(this);
    this.settingsWatcher = new SettingsListener(this);
    this.source = null;

    // When constructed on the event thread, loading is deferred, so the list stays empty until the
    // scheduled task runs.
    reload();
  }

  /**
   * Releases this instance.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;

    // release position source
    if (source != null)
    {
      source.release();
      source = null;
    }
    settingsWatcher.dispose();
    accountWatcher.dispose();

    listeners.release();
    positions.release();
    netPositionsByKey.clear();

    super.release();
  }

  // model methods ------------------------------------------------------------

  /**
   * Returns the positions that are being monitored.
   * @return the positions that are being monitored
   */
  public ObjectListView getPositions()
  {
    return positions.getView();
  }

  // settings methods ---------------------------------------------------------

  /**
   * Reloads the position source for the current account and settings.
   */
  final void reload()
  {
    // On the Swing event thread, the reload is scheduled on the PRM context and this call returns.
    // The task calls reload again from that context.
    if (SwingUtils.isOnEventThread())
    {
      // defer reload to the PRM context
      ContextRegistry.getOrCreateInstance().getContext("PRM").schedule(new RefreshTask(this));
    }
    else
    {
      // A task scheduled before release finds the monitor released and does nothing.
      if (isReleased2())
        return;
      if (source != null)
      {
        // The monitor is detached before the source is released, so it does not receive the
        // removal notification the old source raises on release.
        source.removeListener(this);
        source.release();
      }

      if (settingsWatcher.isShowFills())
        source = new SyntheticPositionTracker(accountWatcher.getAccounts(), accountWatcher.getAccount());
      else
        source = new PositionTracker(accountWatcher.getAccounts(), accountWatcher.getAccount());
      source.addListener(this);

      // load initial positions
      loadPositions(source.getPositions());
    }
  }

  /**
   * Updates entire set of data.
   */
  private void loadPositions(ObjectListView positions)
  {
    PricingLogger.getInstance().logCollection("update", positions);
    try
    {
      synchronized (this.positions)
      {
        // update positions with value and fast lookup
        this.positions.clear();
        if (positions != null)
        {
          synchronized (positions.getList())
          {
            this.positions.ensureCapacity(positions.size());
            for (NetPosition position : (Iterable<NetPosition>) positions)
              this.positions.add(position);
          }
        }

        // update derived data structures
        netPositionsByKey.clear();
        if (positions != null)
        {
          // When two positions convert to the same GUI contract, the later one replaces the
          // earlier in the map.
          for (NetPosition position : (Iterable<NetPosition>) positions)
          {
            Contract guiContract = ContractConverter.toGui(position.getInstrument());
            netPositionsByKey.put(guiContract, position);
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "PRM - net positions monitor - update");
    }

    // notify listeners of update
    notifyListChanged();
  }

  // PositionListener methods -------------------------------------------------

  /**
   * Called when positions are changed.
   * @param account the account description
   * @param positions the positions
   */
  @Override
  public void onPositionsChanged(AccountDescription account, ObjectListView positions)
  {
    // Events for any other account are ignored. The given view replaces the whole list.
    if (account.equals(accountWatcher.getAccount()))
      loadPositions(positions);
  }

  /**
   * Called when position is changed.
   * @param account the account description
   * @param position the position
   */
  @Override
  public void onPositionChanged(AccountDescription account, NetPosition position)
  {
    if (account.equals(accountWatcher.getAccount()))
    {
      try
      {
        // convert contract
        Contract guiContract = ContractConverter.toGui(position.getInstrument());

        // update data
        NetPosition previous = (NetPosition)netPositionsByKey.get(guiContract);
        netPositionsByKey.put(guiContract, position);
        // The list entry is replaced only when a different object was stored under the same GUI
        // contract. A contract not seen before enters the map but not the list.
        if ((previous != null) && (previous != position))
        {
          int index = positions.indexOf(previous);
          positions.set(position, index);
        }

        // notify listeners
        notifyNetPositionUpdated(guiContract, position);
      }
      catch (Throwable e)
      {
        ErrorReporter.report(e, getClass(), "PRM - net position updatated: " + position);
      }
    }
  }

  // listener methods ---------------------------------------------------------

  /**
   * Adds a listener that is notified of events related to net positions.
   * @param listener the listener to add
   */
  public void addListener(NetPositionListener listener)
  {
    listeners.add(listener);
  }

  /**
   * Removes a listener that is notified of events related to net positions.
   * @param listener the listener to remove
   */
  public void removeListener(NetPositionListener listener)
  {
    listeners.removeIdentity(listener);
  }

  /**
   * Notifies listeners that list of net positions has changed.
   */
  private void notifyListChanged()
  {
    try
    {
      for (NetPositionListener listener : (Iterable<NetPositionListener>) listeners)
        listener.onListChanged();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "PRM - net positions monitor - notify list changed");
    }
  }

  /**
   * Notifies listeners that a net position has been updated.
   * @param contract the contract
   * @param position the updated position
   */
  private void notifyNetPositionUpdated(Contract contract, NetPosition position)
  {
    try
    {
      for (NetPositionListener listener : (Iterable<NetPositionListener>) listeners)
        listener.onNetPositionUpdated(contract, position);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "PRM - net positions monitor - notify net position updated: " + position);
    }
  }
}
