/*
 * Collects changed SymbolQty objects and recomputes them in batches from a repeating UpdaterTask,
 * which exists only while enabled. Each batch writes a new total into every PositionItem
 * registered for that contract, and only when the total changed. pendingSymbols and
 * positionsBySymbol each act as their own lock, and setEnabled uses this object's monitor.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.deviations.table.PositionItem;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Iterator;

class TotalQtyUpdater
  extends LifecycleObject
{
  private boolean enabled;
  private UpdaterTask updateTask;

  // Hashtable<Contract, SymbolQty>
  private Hashtable pendingSymbols;

  /**
   * Several PositionItems may share a contract, and each one receives the same total.
   */
  private Hashtable positionsBySymbol; // Hashtable<Contract, ObjectList*>


  public TotalQtyUpdater ()
  {
    enabled = false;
    pendingSymbols = new Hashtable();
    positionsBySymbol = new Hashtable();
  }


  @Override
  public void release ()
  {
    if (isReleased2()) return;
    unregisterAll();
    setEnabled(false);
    super.release();
  }


  public synchronized void setEnabled (boolean enabled)
  {
    // Setting the same value again returns at once, so a second repeating task is never attached.
    if (this.enabled == enabled)
      return;

    this.enabled = enabled;

    try
    {
      if (enabled)
      {
        // The task is attached as a repeating task on the "OPM" timer group and calls flushUpdates
        // on each run.
        updateTask = new UpdaterTask(this);
        TimerRegistry.getInstance().getGroup("OPM").attachRepeating(
               updateTask, 100L, 100L);
      }
      else if (updateTask != null)
      {
        updateTask.cancelSafely();
        updateTask = null;
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty updater - set enabled: " + enabled);
    }
  }


  public void registerPosition (PositionItem posRecord)
  {
    try
    {
      Contract contract = posRecord.getInstrument();
      if (contract == null)
        return;

      // Keep track of all Position Record's objects involving this contract
      synchronized(positionsBySymbol)
      {
        ObjectList posItems = (ObjectList)
        positionsBySymbol.get(contract);
        if (posItems == null)
        {
          posItems = new ObjectList(3);
          positionsBySymbol.put(contract, posItems);
        }
        // No duplicate check: registering the same PositionItem twice lists it twice, and both
        // copies get updated.
        posItems.add(posRecord);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty updater - register position");
    }
  }


  /**
   * Unregister all data
   **/
  public void unregisterAll ()
  {
    try
    {
      synchronized(positionsBySymbol)
      {
        for (Iterator it =
                positionsBySymbol.values().iterator();
                it.hasNext(); )
        {
          ((ObjectList)it.next()).release();
        }
        positionsBySymbol.clear();
      }

      pendingSymbols.clear();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
          "OPM - total qty updater - unregister all");
    }
  }


  public void markDirty (SymbolQty symbolQty)
  {
    // While disabled, dirty marks are dropped, not kept for later.
    if (enabled == false) { return; }

    synchronized(pendingSymbols)
    {
      // Keyed by contract, so repeated marks before a flush give at most one pending recompute for
      // each contract.
      pendingSymbols.put(symbolQty.getSymbol(), symbolQty);
    }
  }


  final void flushUpdates ()
  {
    // Cheap early exit, since this runs on every task tick.
    if (pendingSymbols.size() == 0) return;
    if (isReleased2()) return;

    ObjectList symbolList = null;

    try
    {
      synchronized(pendingSymbols)
      {
        // The pending entries are copied and cleared under the lock, so marks arriving while
        // totals are recomputed wait for the next run.
        symbolList = new ObjectList(pendingSymbols.size());
        symbolList.addAll(pendingSymbols.values().iterator());
        pendingSymbols.clear();
      }

      // Now loop through all pending symbols and recompute
      // their total quantities
      for (Iterator it = symbolList.iterator(); it.hasNext(); )
      {
        SymbolQty symbolQty = (SymbolQty)it.next();
        Contract symbol = symbolQty.getSymbol();

        // A contract with no registered PositionItem is skipped without recompute, so its stored
        // total stays at its old value.
        ObjectList posItems =  (ObjectList)positionsBySymbol.get(symbol);
        if (posItems == null)
          continue;
        int oldTotalQty = symbolQty.getTotalQty();
        symbolQty.updateTotalQty();
        int newTotalQty = symbolQty.getTotalQty();
        if( oldTotalQty==newTotalQty )
          continue; // the total didn't change, no update necessary

        // Loop through entries and update table with new total qty value
        synchronized(positionsBySymbol)
        {
          // Looked up again under the lock, since unregisterAll may have cleared the map after the
          // first lookup.
          posItems = (ObjectList)positionsBySymbol.get(symbol);
          if (posItems == null)
            continue;
          for (Iterator it2 = posItems.iterator(); it2.hasNext(); )
          {
            PositionItem pi = (PositionItem)it2.next();
            pi.setTotalQty(newTotalQty);
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM - total qty updater - perform update");
    }

    // The snapshot list is released once the batch is done.
    symbolList.release();
  }

}
