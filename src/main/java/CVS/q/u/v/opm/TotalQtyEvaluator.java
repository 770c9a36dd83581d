/*
 * Keeps one SymbolQty per contract, so a total quantity can be read per contract through
 * getContractIndex. Entries are registered here; a plain contract's entry is added as a position,
 * and a strategy's entry is added as an order on each of its legs. Each change marks the affected
 * SymbolQty dirty in the updater, which recomputes the totals later on its own task.
 * onColumnsUpdated turns the updater on only while the total-quantity column is present.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.dom.connection.OrderEntry;
import CVS.order.columns.TableColumn2;
import CVS.order.columns.OrderColumn;
import CVS.deviations.table.PositionItem;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

class TotalQtyEvaluator
  extends LifecycleObject
  implements ContractIndex
{
  /**
   * Also serves as the lock for all registration and unregistration, so a SymbolQty is never
   * created twice for one contract.
   */
  private Hashtable  positionQtys;  // Hashtable<Contract, SymbolQty>
  private TotalQtyUpdater updater;


  public TotalQtyEvaluator ()
  {
    positionQtys = new Hashtable();
    updater = new TotalQtyUpdater();
  }


  @Override
  public void release ()
  {
    if (isReleased2()) return;
    unregisterAll();
    positionQtys.clear();
    updater.release();
    super.release();
  }


  /**
   * Returns the total quantity of orders for a given contract
   *
   * @return The contracts total quantity
   **/
  @Override
  public int getContractIndex (Contract contract)
  {
    // A null contract, or one never registered, gives 0.
    int value = 0;

    if (contract != null)
    {
      SymbolQty symbolQty =
      (SymbolQty)positionQtys.get(contract);
      if (symbolQty != null)
        value = symbolQty.getTotalQty();
    }

    return value;
  }


  /**
   * Registers a new position with the quantities of its contract
   *
   * @param position The new position being registered
   **/
  public void registerPosition (OrderEntry position)
  {
    try
    {
      Contract contract = position.getPrice();

      if (contract != null)
      {
        synchronized(positionQtys)
        {
          // A strategy is never stored under its own contract: with legs A and B, the entry goes
          // into A's and B's SymbolQty as an order.
          if( contract instanceof Strategy )
          {
            // Register the order with each leg of the strategy
            Strategy strategy = (Strategy)contract;
             ObjectListView legs = strategy.getLegs();

            for (int i = 0; i < legs.size(); i ++)
            {
              Contract legContract = (Contract)legs.get(i);
              SymbolQty symbolQty = (SymbolQty)
                  positionQtys.get(legContract);

              if (symbolQty == null)
              {
                symbolQty = new SymbolQty(legContract);
                positionQtys.put(legContract, symbolQty);
              }

              symbolQty.addOrder(position);
              // markDirty does nothing while the updater is disabled, so changes made while the
              // column is hidden are not queued.
              updater.markDirty(symbolQty);
            }
          }
          else
          {
            SymbolQty symbolQty = (SymbolQty)
                positionQtys.get(contract);

            if (symbolQty == null)
            {
              symbolQty = new SymbolQty(contract);
              positionQtys.put(contract, symbolQty);
            }

            symbolQty.addPosition(position);
            updater.markDirty(symbolQty);
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty evaluator - register position: " + position);
    }
  }


  /**
   * Marks the quantities the given position is registered with as changed
   *
   * @param position The position being updated
   **/
  public void updatePosition (OrderEntry position)
  {
    try
    {
      Contract contract = position.getPrice();

      if (contract != null)
      {
        synchronized(positionQtys)
        {
          // Only existing SymbolQty objects are marked here; this method never creates one, so an
          // entry must be registered before updates to it have any effect.
          if( contract instanceof Strategy )
          {
            Strategy strategy = (Strategy)contract;
             ObjectListView legs = strategy.getLegs();

            for (int i = 0; i < legs.size(); i ++)
            {
              Contract legContract = (Contract)legs.get(i);

              SymbolQty legQty = (SymbolQty)
              positionQtys.get(legContract);
              if (legQty != null)
                updater.markDirty(legQty);
            }

            // The contract itself is marked as well
          }

          SymbolQty symbolQty =
          (SymbolQty)positionQtys.get(contract);
          if (symbolQty != null)
            updater.markDirty(symbolQty);
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty evaluator - update position: " + position);
    }
  }


  public void registerOrder (PositionItem posRecord)
  {
    // The PositionItem is kept by the updater, which writes new totals into it once they change.
    updater.registerPosition(posRecord);
  }


  /**
   * Unregister all data
   **/
  public void unregisterAll ()
  {
    try
    {
      synchronized(positionQtys)
      {
        // Each SymbolQty is released first, so its own lists are freed before the map is emptied.
        for (Iterator it = positionQtys.values().iterator();
                  it.hasNext();)
        {
          ((SymbolQty)it.next()).release();
        }

        positionQtys.clear();
      }

      updater.unregisterAll();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty evaluator - unregister all positions");
    }
  }


  public void onColumnsUpdated (Iterable columnList)
  {
    try
    {
      boolean enableTotalQty = false;

      // Stops at the first column whose getColumn is TOTAL_QTY; an empty list leaves the flag
      // false and disables the updater.
      for (Iterator it = columnList.iterator(); it.hasNext(); )
      {
        if (((TableColumn2)it.next()).getColumn() == OrderColumn.TOTAL_QTY)
        {
          enableTotalQty = true;
          break;
        }
      }

      updater.setEnabled(enableTotalQty);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty computer - columns updated");
    }
  }

}
