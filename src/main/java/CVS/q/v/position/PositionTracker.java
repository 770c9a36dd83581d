package CVS.q.v.position;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountCacheListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.PositionLedgerEngine;
import CVS.orderentry2.ContractProfitEngine;

import java.util.Hashtable;

/**
 * Tracks the net positions of an account.
 */
class PositionTracker extends LifecycleObject 
  implements ConnectionDataListener, 
             AccountCacheListener, 
             PositionSource
{
  /**
   * Follows one account's net positions in the order-rules engine. Only positions that have a
   * contract and are not strategies are kept. The tracker registers itself on each kept
   * NetPosition and forwards changes to PositionListeners.
   */
  private AccountDescription account;
  private PositionLedgerEngine source;
  private ObjectList listeners;
  private Hashtable positionsByKey;
  private ObjectList positions;

  /**
   * Constructs an instance.
   * @param accounts the trading mode
   * @param account the account description
   */
  public PositionTracker(
    TradingMode accounts, 
    AccountDescription account)
  {
    // save state
    this.account = account;

    // initialize data
    listeners = new ObjectList(1);
    positionsByKey = new Hashtable();
    positions = new ObjectList();

    // load positions
    source = OrderEntryAPI.getInstance().getOrderRules(accounts);
    // With no engine for this trading mode, the tracker stays empty and raises nothing.
    if (source != null)
    {
      // add as listener to order rules
      source.addObserver(this);

      // load initial positions
      ObjectListView netPositions = source.getNetPositions(account);
      if (netPositions != null)
      {
        // The engine's list is read while holding its backing list's lock.
        synchronized (netPositions.getList())
        {
          for (NetPosition position : (Iterable<NetPosition>) netPositions)
          {
            // confirm tracking
            if (!isTracked(position))
              continue;

            // update structures
            positionsByKey.put(position.getInstrument(), position);
            positions.add(position);
          }
        }
      }

      // notify positions
      notifyChanges(positions.getView(), null);
    }
  }

  /**
   * Releases this instance.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;

    if (source != null)
    {
      // notify removal of all positions
      notifyChanges(null, positions.getView());

      // remove as listener from order rules
      source.removeObserver(this);
      source = null;
    }

    positions.release();
    positionsByKey.clear();
    listeners.release();

    // Callbacks arriving after release find this null and return.
    account = null;

    // free base class
    super.release();
  }

  // get / set methods --------------------------------------------------------

  /**
   * Returns the positions.
   * @return the positions
   */
  public ObjectListView getPositions()
  {
    return positions.getView();
  }

  // listener methods ---------------------------------------------------------

  /**
   * Adds a position listener.
   * @param listener the position listener
   */
  public void addListener(PositionListener listener)
  {
    listeners.add(listener);
  }

  /**
   * Removes a position listener.
   * @param listener the position listener
   */
  public void removeListener(PositionListener listener)
  {
    listeners.removeIdentity(listener);
  }

  /**
   * Notifies listeners that positions data was changed.
   * @param account the account to notify
   * @param positions the positions to notify
   */
  private void notifyPositions(AccountDescription account, ObjectListView positions)
  {
    synchronized (listeners)
    {
      for (PositionListener listener : (Iterable<PositionListener>) listeners)
        listener.onPositionsChanged(account, positions);
    }
  }

  /**
   * Notifies listeners that position data was changed.
   * @param account the account to notify
   * @param position the position to notify
   */
  private void notifyPosition(AccountDescription account, NetPosition position)
  {
    synchronized (listeners)
    {
      for (PositionListener listener : (Iterable<PositionListener>) listeners)
        listener.onPositionChanged(account, position);
    }
  }

  // ConnectionDataListener methods -------------------------------------------

  /**
   * Called when positions are changed.
   * @param account the account description
   * @param positions the changed positions
   */
  @Override
  public void onAccountAdded(AccountDescription account, ObjectListView positions)
  {
    // confirm state
    PositionLedgerEngine src = source;
    if (src == null)
      return;

    // confirm state
    AccountDescription own = this.account;
    if (own == null)
      return;

    // check account
    if (own.equals(account))
    {
      // collect tracked positions
      ObjectList added = new ObjectList(positions.size());
      for (ContractProfitEngine update : (Iterable<ContractProfitEngine>) positions)
      {
        // get in-place updatable position
        NetPosition tracked = src.getPosition(account, update.getContract());
        if (tracked == null)
          continue;

        // confirm tracking
        if (!isTracked(tracked))
          continue;

        // skip positions already tracked
        if (positionsByKey.containsKey(update.getContract()))
          continue;

        // add to changed list
        added.add(tracked);

        // update structures
        positionsByKey.put(update.getContract(), tracked);
        this.positions.add(tracked);
      }

      // notify added
      if (added.size() > 0)
        notifyChanges(added.getView(), null);
      added.release();
    }
  }

  /**
   * Called when positions are removed.
   * @param account the account description
   * @param positions the removed positions
   */
  @Override
  public void onAccountRemoved(AccountDescription account, ObjectListView positions)
  {
    // confirm state
    if (source == null)
      return;

    // confirm state
    AccountDescription own = this.account;
    if (own == null)
      return;

    // check account
    if (own.equals(account))
    {
      // collect tracked positions
      ObjectList removed = new ObjectList(positions.size());
      for (ContractProfitEngine update : (Iterable<ContractProfitEngine>) positions)
      {
        // remove tracked position
        NetPosition tracked = (NetPosition)positionsByKey.remove(update.getContract());

        // confirm present
        if (tracked == null)
          continue;

        // remove from list and add to changed list
        this.positions.removeIdentity(tracked);
        removed.add(tracked);
      }

      // notify removed
      if (removed.size() > 0)
        notifyChanges(null, removed.getView());
      removed.release();
    }
  }

  /**
   * Called when a new position is added to the system.
   * @param message the message that is the source of the new position 
   * @param position the position that is being added
   */
  @Override
  public void onAdded(MessageView message, NetPosition position)
  {
    // ignored
  }

  /**
   * Called when an existing position is removed from the system.
   * @param message the message that is the source of the position removal
   * @param position the position that is being removed
   */
  @Override
  public void onRemoved(MessageView message, NetPosition position)
  {
    // confirm state
    AccountDescription own = this.account;
    if (own == null)
      return;

    // notify position
    notifyPosition(own, position);
  }

  /**
   * Notifies listeners and sets listeners for changes.
   * @param added the added positions to notify
   * @param removed the removed positions to notify
   */
  private void notifyChanges(ObjectListView added, ObjectListView removed)
  {
    // add listeners
    AccountDescription own = this.account;
    if (own == null)
      return;
    // Either argument may be null. Added positions gain this tracker as a listener, and removed
    // ones lose it.
    if (added != null)
    {
      for (NetPosition position : (Iterable<NetPosition>) added)
        position.addListener(this);
      notifyPositions(own, added);
    }
    if (removed != null)
    {
      for (NetPosition position : (Iterable<NetPosition>) removed)
        position.removeListener(this);
      notifyPositions(own, removed);
    }
  }

  /**
   * Returns true if the specified position is tracked.
   * @param position the position to test
   * @return true if the specified position is tracked
   */
  private boolean isTracked(NetPosition position)
  {
    // skip positions without contract
    Contract contract = position.getInstrument();
    // Positions without a contract or on a Strategy are never tracked.
    if (contract == null)
      return false;

    // skip strategy positions
    if (contract instanceof Strategy)
      return false;

    return true;
  }
}
