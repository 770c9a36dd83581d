package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PositionEntry;
import CVS.util.ErrorReporter;

import java.util.HashMap;

/**
 * Keeps two lists for one product: the source net positions it was given, and Position2 model
 * objects for only those positions that pass the current filter contract. The RiskSnapshot view
 * always reads the filtered list.
 */
public class ProductPositionManager extends LifecycleObject
{
  private PositionEntry product;
  private ObjectList positions;
  private Contract filter;
  private ObjectList filteredPositions;
  private RiskSnapshot view;
  private PricingListener listener;
  private PricingInputs settings;
  private boolean active;
  private ModelRefresher ticker;

  /**
   * Constructs an instance.
   * @param product the product
   * @param positionsView the positions
   * @param settings the user settings
   * @param listener the listener
   */
  public ProductPositionManager(
    PositionEntry product, 
    ObjectListView positionsView, 
    PricingInputs settings, 
    PricingListener listener)
  {
    this.product = product;
    this.listener = listener;
    // Takes its own copy of the incoming positions, so updatePositions diffs against what this
    // manager last saw and not against a list that may be changing elsewhere.
    this.positions = new ObjectList(positionsView.size());
    positions.addAll(positionsView);

    // set initial settings    
    this.settings = settings;

    active = false;
    // The filter must be set before the loop below, because matchesFilter reads the field. A null
    // filter admits every position.
    filter = settings.getPosition();
    filteredPositions = new ObjectList(positionsView.size());
    for (NetPosition position : (Iterable<NetPosition>) positionsView)
    {
      if (matchesFilter(position))
        filteredPositions.add(new Position2(product, position, settings, listener));
    }

    // create view
    view = new RiskSnapshot(product, filteredPositions.getView(), settings, listener);

    // refresh positions and view
    refreshAll();

    // No refresher runs until setActive(true) is called.
    ticker = null;
  }

  /**
   * Releases this object.
   */
  @Override
  public void release()
  {
    // Releasing a second time does nothing.
    if (isReleased2())
      return;

    if (ticker != null)
    {
      ticker.release();
      ticker = null;
    }
    // The Position2 objects are released here because this manager creates them, both here and in
    // applyFilter and applyDiff.
    view.release();
    synchronized (filteredPositions)
    {    
      for (Position2 position : (Iterable<Position2>) filteredPositions)
        position.release();
      filteredPositions.release();
    }
    positions.release();

    // removes references to listeners
    listener = null;

    super.release();
  }

  /**
   * Returns the product.
   */
  public PositionEntry getProduct()
  {
    return product;
  }

  /**
   * Returns the filtered positions view.
   * @return view of managed Position objects
   */
  public ObjectListView getPositions()
  {
    return filteredPositions.getView();
  }

  /**
   * Returns the risk snapshot view.
   * @return the risk snapshot view
   */
  public RiskSnapshot getView()
  {
    return view;
  }

  /**
   * Applies the specified filter contract.
   */
  private void applyFilter(Contract contract)
  {
    // apply filter
    filter = contract;

    // apply results
    ObjectList matching = new ObjectList(positions.size());
    // Builds three lists, all compared by contract. Model objects that still match are kept rather
    // than recreated, and only the differences are added or removed.
    synchronized (positions)
    {
      for (NetPosition position : (Iterable<NetPosition>) positions)
      {
        if (matchesFilter(position))
          matching.add(position);
      }
    }
    ObjectList toAdd = new ObjectList(positions.size());
    for (NetPosition position : (Iterable<NetPosition>) matching)
    {
      boolean found = false;
      synchronized (filteredPositions)
      {
        for (Position2 existing : (Iterable<Position2>) filteredPositions)
        {
          if (existing.getInstrument().equals(position.getInstrument()))
          {
            found = true;
            break;
          }
        }
      }
      if (!found)
        toAdd.add(position);
    }
    ObjectList toRemove = new ObjectList(positions.size());
    synchronized (filteredPositions)
    {
      for (Position2 existing : (Iterable<Position2>) filteredPositions)
      {
        boolean found = false;
        for (NetPosition position : (Iterable<NetPosition>) matching)
        {
          if (existing.getInstrument().equals(position.getInstrument()))
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          // locate source position
          synchronized (positions)
          {
            for (NetPosition position : (Iterable<NetPosition>) positions)
            {
              if (existing.getInstrument().equals(position.getInstrument()))
              {
                // The source NetPosition is recorded, not the model object, because the listener
                // event reports source positions.
                toRemove.add(position);
                break;
              }
            }
          }
        }
      }
    }

    synchronized (filteredPositions)
    {
      // A filter change can remove some model objects and add others. Removals run before
      // additions.
      for (int i = toRemove.size() - 1; i >= 0; --i)
      {
        NetPosition position = (NetPosition)toRemove.get(i);

        // remove model object
        for (int j = filteredPositions.size() - 1; j >= 0; --j)
        {
          Position2 existing = (Position2)filteredPositions.get(j);
          if (existing.getInstrument().equals(position.getInstrument()))
          {
            filteredPositions.removeRange(j, 1);
            existing.release();
            break;
          }          
        }
      }

      for (int i = 0; i < toAdd.size(); ++i)
      {
        NetPosition position = (NetPosition)toAdd.get(i);

        // create model object
        Position2 added = new Position2(product, position, settings, listener);
        filteredPositions.add(added);
      }
    }
    // Hands the view a fresh view of the filtered list after it has changed.
    view.setPositions(filteredPositions.getView());

    // raise set event
    PricingListener listener = this.listener;
    if (listener != null)
    {
      NetPosition[] added = new NetPosition[toAdd.size()];
      for (int i = 0; i < toAdd.size(); ++i)
        added[i] = (NetPosition)toAdd.get(i);

      NetPosition[] removed = new NetPosition[toRemove.size()];
      for (int i = 0; i < toRemove.size(); ++i)
        removed[i] = (NetPosition)toRemove.get(i);
      listener.onPositionsChanged(this, added, removed);
    }

    // clean up
    toAdd.release();
    toRemove.release();
    matching.release();
  }

  /**
   * Updates the entire set of positions.
   * @param netPositions the net positions
   */
  public void updatePositions(ObjectListView netPositions)
  {
    try
    {

      // list of old positions by contract
      HashMap oldByKey = new HashMap();
      synchronized (positions)
      {
        // Diffs the stored list against the incoming one by contract. A contract present on both
        // sides with a different object counts as a removal of the old object and an addition of
        // the new one. For example, old {A:p1, B:p2} and new {B:p3, C:p4} give added [p3, p4] and
        // removed [p1, p2].
        for (NetPosition position : (Iterable<NetPosition>) positions)
          oldByKey.put(position.getInstrument(), position);
      }

      // list of new positions by contract
      HashMap newByKey = new HashMap();
      synchronized (netPositions)
      {
        for (NetPosition position : (Iterable<NetPosition>) netPositions)
          newByKey.put(position.getInstrument(), position);
      }

      // list of added positions
      ObjectList added = new ObjectList(netPositions.size());
      synchronized (netPositions)
      {
        for (NetPosition position : (Iterable<NetPosition>) netPositions)
        {
          // Check if the position is present in the old positions list
          if (!oldByKey.containsKey(position.getInstrument()))
          {
            // Position is a new position, so add it to the added list
            added.add(position);
          }
          else
          {
            // If the same key is in both list, we need to report a change if
            // the objects are different
            NetPosition oldPosition = (NetPosition)oldByKey.get(position.getInstrument());
            NetPosition newPosition = (NetPosition)newByKey.get(position.getInstrument());
            // The comparison is by identity, so an equal but distinct object is still treated as a
            // replacement.
            if (oldPosition != newPosition)
            {
              added.add(newPosition);
            }
          }
        }
      }

      // list of removed positions
      ObjectList removed = new ObjectList(positions.size());
      synchronized (positions)
      {
        for (NetPosition position : (Iterable<NetPosition>) positions)
        {
          // Check if the position is present in the new positions list
          if (!newByKey.containsKey(position.getInstrument()))
          {
            // If the position is not present in the new positions list we need to remove it
            removed.add(position);
          }
          else
          {
            // If we have the same key in both lists, we need to report a change if
            // the objects are different
            NetPosition oldPosition = (NetPosition)oldByKey.get(position.getInstrument());
            NetPosition newPosition = (NetPosition)newByKey.get(position.getInstrument());
            if (oldPosition != newPosition)
            {
              removed.add(oldPosition);
            }
          }
        }
      }

      // apply removes
      if (removed.size() > 0)
      {
        for (int i = removed.size() - 1; i >= 0; --i)
        {
          NetPosition position = (NetPosition)removed.get(i);
          synchronized (positions)
          {
            for (int j = positions.size() - 1; j >= 0; --j)
            {
               // Removal matches by identity, so only the exact old object leaves the list.
               if ((NetPosition)positions.get(j) == position)
               {
                positions.removeRange(j, 1);
                break;
              }
            }
          }
        }
      }

      // apply adds
      if (added.size() > 0)
      {
        for (int i = 0; i < added.size(); ++i)
        {
          NetPosition position = (NetPosition)added.get(i);
          synchronized (positions)
          {
            positions.add(position);
          }
        }
      }

      // When nothing differs, applyDiff is skipped, so no listener event is raised.
      if ((added.size() > 0) || (removed.size() > 0))
      {
        // apply filter changes
        applyDiff(added.getView(), removed.getView());
      }

      // clean up
      oldByKey.clear();
      newByKey.clear();
      added.release();
      removed.release();
    }
    catch (Throwable e)
    {
      // Any failure is reported and swallowed. The source list may then be only partly updated.
      ErrorReporter.report(e, getClass(), "PRM - update product data: " + product);
    }
  }

  /**
   * Replace a position.
   * @param contract the contract
   * @param position the new position
   */
  public void replacePosition(Contract contract, NetPosition position)
  {
    // update source positions list
    NetPosition old = null;
    synchronized (positions)
    {
      int index = -1;
      for (int i = 0; i < positions.size(); ++i)
      {
        NetPosition existing = (NetPosition)positions.get(i);
        // The match uses the new position's contract. If the source list has no position with that
        // contract, nothing changes and no event is raised.
        if (existing.getInstrument().equals(position.getInstrument()))
        {
          index = i;
          old = existing;
          break;
        }
      }

      // check for found
      if (index < 0)
        return;

      // replace in source list
      positions.set(position, index);
    }

    // update model list
    Position2 tracked = null;
    synchronized (filteredPositions)
    {
      for (Position2 candidate : (Iterable<Position2>) filteredPositions)
      {
        if (candidate.getInstrument().equals(position.getInstrument()))
        {
          tracked = candidate;
          break;
        }
      }
    }

    // check for present
    if (tracked == null)
      return;

    // replace in model
    tracked.setPosition(position);

    // raise set event
    PricingListener listener = this.listener;
    if (listener == null)
      return;

    // The event reports the new position as added and the replaced one as removed.
    NetPosition[] added = new NetPosition[1];
    added[0] = position;
    NetPosition[] removed = new NetPosition[1];
    removed[0] = old;
    listener.onPositionsChanged(this, added, removed);
  }

  /**
   * Returns the source positions view.
   */
  public ObjectListView getSourcePositions()
  {
    return positions.getView();
  }

  /**
   * Applies the specified differential position results.
   * @param added the added positions
   * @param removed the removed positions
   */
  private void applyDiff(ObjectListView added, ObjectListView removed)
  {
    // apply removed
    HashMap byKey = new HashMap(removed.size());
    // Removals match by contract. Because they run before additions, a contract that appears in
    // both lists ends with a single, new model object.
    for (NetPosition position : (Iterable<NetPosition>) removed)
      byKey.put(position.getInstrument(), position);
    synchronized (filteredPositions)
    {
      for (int i = filteredPositions.size() - 1; i >= 0; --i)
      {
        Position2 tracked = (Position2)filteredPositions.get(i);
        if (byKey.containsKey(tracked.getInstrument()))
        {
          filteredPositions.removeIdentity(tracked);
          tracked.release();
        }
      }
    }

    // apply added
    ObjectList matching = new ObjectList(added.size());
    synchronized (filteredPositions)
    {
      for (NetPosition position : (Iterable<NetPosition>) added)
      {
        if (matchesFilter(position))
        {
          matching.add(position);

          // create model object
          Position2 tracked = new Position2(
            product, 
            position, 
            settings, 
            listener);
          filteredPositions.add(tracked);
        }
      }
    }

    // Every removed position is reported, including those that never passed the filter. Only added
    // positions that passed the filter are reported.
    if ((matching.size() > 0) || (removed.size() > 0))
    {
      notifyListeners(matching.getView(), removed);
    }

    // update view
    view.setPositions(filteredPositions.getView());

    // A refresh is needed only when new model objects were created.
    if (matching.size() > 0)
      refreshAll();

    // cleanup
    matching.release();
  }

  /**
   * Returns true if the specified position matches the filter.
   * @param position the position to test
   * @return true if the specified position matches the filter
   */
  private boolean matchesFilter(NetPosition position)
  {
    // An options position matches when its underlying equals the filter. For example, with a
    // future as the filter, both the future and options on it match.
    Contract contract = filter;
    if (contract == null)
      return true;

    Contract positionContract = position.getInstrument();
    if ((positionContract instanceof ContractDetails)
     && ((ContractDetails)positionContract).getUnderlying().equals(contract))
    {
      return true;
    }
    return positionContract.equals(contract);
  }

  // notification

  /**
   * Notifies listeners of changes.
   */
  private void notifyListeners(ObjectListView added, ObjectListView removed)
  {
    PricingListener listener = this.listener;
    if (listener != null)
    {
      NetPosition[] addedArray = new NetPosition[added.size()];
      for (int i = 0; i < added.size(); ++i)
        addedArray[i] = (NetPosition)added.get(i);

      NetPosition[] removedArray = new NetPosition[removed.size()];
      for (int i = 0; i < removed.size(); ++i)
        removedArray[i] = (NetPosition)removed.get(i);
      listener.onPositionsChanged(this, addedArray, removedArray);
    }
  }

  /**
   * Applies the specifed settings.
   * @param inputs the pricing inputs
   */
  public void applySettings(PricingInputs inputs)
  {
    // apply filter
    settings = inputs;
    applyFilter(inputs.getPosition());

    // apply to positions
    synchronized (filteredPositions)
    {
      for (Position2 tracked : (Iterable<Position2>) filteredPositions)
        tracked.setParams(inputs);
    }
    view.refresh();
  }

  /**
   * Sets the active value.
   * @param active the active value
   */
  public void setActive(boolean active)
  {
    // Without this early return, a repeated setActive(true) would create a second refresher.
    if (this.active == active)
      return;
    this.active = active;

    // start refresher
    if (active && !isReleased2())
    {
      ticker = new ModelRefresher(this);      
    }
    // stop refresher
    else if (ticker != null)
    {
      ticker.release();
      ticker = null;
    }
  }

  /**
   * Refreshes positions and view.
   */
  void refreshAll()
  {
    // update model objects
    synchronized (filteredPositions)
    {
      for (int i = 0; i < filteredPositions.size(); ++i)
        ((Position2)filteredPositions.get(i)).rebuildPricer();
    }

    // refresh view
    view.refresh();
  }
}
