/*
 * Wraps a PositionBook so that each public accessor, except getLock and getStore, runs while
 * holding this object's monitor. getLock returns that same monitor, so a caller can hold it across
 * several calls and see a consistent book. getStore hands out the book itself, and calls made on
 * it are only guarded if the caller holds getLock.
 */
package CVS.q.u.v.opm;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.deviations.table.CareRow;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.PositionRow;
import CVS.deviations.table.TreeNode2;
import CVS.collections.ObjectList;

import java.util.ArrayList;

public class PositionStore
{
  private PositionBook store;

  public PositionStore ()
  {
    store = new PositionBook();
  }


  /** public methods - need synchronization on this *******************/

  public synchronized boolean containsPosition (CVSOrder order)
  {
    // Checks by CVSOrder against the book's order entries, the same ones getPositionRecord and
    // removePositionRecord use.
    return store.hasOrder(order);
  }

  public synchronized boolean containsOrder (OrderEntry entry)
  {
    // Checks by OrderEntry against the book's position entries, matching getOrderRecord and
    // removeOrderRecord.
    return store.hasPosition(entry);
  }


  public synchronized OrderItem getPositionRecord (CVSOrder order)
  {
    return store.getOrder(order);
  }

  public synchronized PositionItem getOrderRecord (OrderEntry entry)
  {
    return store.getPosition(entry);
  }

  public synchronized PositionRow getRecord( FilledOrder trade )
  {
    return store.getTrade(trade);
  }

  public synchronized CareRow getSymbolRecord( String symbol )
  {
    return store.getOrderByCareId(symbol);
  }


  public synchronized void addPositionRecord (OrderItem positionRecord)
  {
    store.addOrder(positionRecord);
  }

  public synchronized void addOrderRecord (PositionItem orderRecord)
  {
    store.addPosition(orderRecord);
  }

  public synchronized void addRecord( PositionRow row )
  {
    store.addTrade(row);
  }

  public synchronized boolean containsEntry (TreeNode2 entry)
  {
    return store.isActive(entry);
  }

  public synchronized void setEntryEnabled (TreeNode2 entry, boolean enabled)
  {
    store.setActive(entry, enabled);
  }


  /**
   * Each list getter passes eagerLoad to the book: getRecords returns its positions,
   * getOrderRecords its orders and getPositionRecords its trades.
   */
  public synchronized ArrayList getRecords( boolean eagerLoad )
  {
    return store.getPositions(eagerLoad);
  }

  public synchronized ArrayList getOrderRecords( boolean eagerLoad )
  {
    return store.getOrders(eagerLoad);
  }

  public synchronized ArrayList getPositionRecords( boolean eagerLoad )
  {
    return store.getTrades(eagerLoad);
  }

  public synchronized ObjectList getAllEntries ()
  {
    return store.getChangeTracker();
  }


  public synchronized void reset ()
  {
    store.clearAll();
  }


  public synchronized void removeEntry (TreeNode2 entry)
  {
    store.registerNetItem(entry);
  }


  public synchronized void addEntry (TreeNode2 entry)
  {
    store.unregisterNetItem(entry);
  }


  public synchronized OrderItem removePositionRecord (CVSOrder order)
  {
    return store.removeOrder(order);
  }

  public synchronized PositionItem removeOrderRecord (OrderEntry entry)
  {
    return store.removePosition(entry);
  }

  public synchronized PositionRow removeRecord( FilledOrder trade )
  {
    return store.removeTrade(trade);
  }


  /**
   * Returns this, the monitor all the synchronized methods use.
   */
  public Object getLock()
  {
    return this;
  }

  public PositionBook getStore( )
  {
    return store;
  }

}
