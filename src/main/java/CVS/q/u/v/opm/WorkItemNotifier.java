/*
 * Holds the current account source, a copy of its positions, a contract set and a list of
 * DataListeners. scheduleNotify hands a NotifyTask to the "WI" context, and that task calls
 * notifyListeners, so listeners are called from that context and not from the caller's thread.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

public class WorkItemNotifier
  extends LifecycleObject
{
  private SymbolSet symbols;
  private AccountDescription source;
  private ObjectList  positions;
  private ObjectList  listeners;

  public WorkItemNotifier ()
  {
    symbols = new SymbolSet();
    source = null;

    positions = new ObjectList();
    // Starts with room for one listener.
    listeners = new ObjectList(1);
  }


  @Override
  public void release ()
  {
    if (isReleased2()) return;
    listeners.release();
    positions.release();
    symbols.release();
    source = null;
    super.release();
  }


  public SymbolSet getSymbols ()
  {
    return symbols;
  }


  public AccountDescription getSource ()
  {
    return source;
  }


  /**
   * Returns the list's view, not a separate copy.
   */
  public ObjectListView getPositions ()
  {
    return positions.getView();
  }


  public void setSource (
    AccountDescription source,
    ObjectListView positions)
  {
    // The source is set outside the lock, and the positions are then replaced with the contents of
    // the given view under the list's own lock.
    this.source = source;

    synchronized(this.positions)
    {
      this.positions.clear();
      this.positions.addAll(positions);
    }
  }


  public void scheduleNotify ()
  {
    // Without listeners, no task is submitted at all.
    if (listeners.size() > 0)
    {
      ContextRegistry.getOrCreateInstance().getContext("WI")
            .submit(new NotifyTask(this));
    }
  }


  public void addListener (DataListener listener)
  {
    listeners.add(listener);
  }


  public void removeListener (DataListener listener)
  {
    // Removes by reference, not by equals.
    listeners.removeIdentity(listener);
  }


  final void notifyListeners ()
  {
    try
    {
      for(int i = 0; i < listeners.size(); i ++)
      {
        DataListener listener = (DataListener)
                listeners.get(i);
        // Null slots in the listener list are skipped.
        if (listener != null)
          listener.onDataUpdated();
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
          "OPM-WI - notify data updated");
    }
  }

}
