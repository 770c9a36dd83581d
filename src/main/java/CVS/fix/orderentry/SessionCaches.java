/*
 * Holds per-session caches of order and position objects plus id-keyed maps. The constructor
 * requires a non-null FixOrderEntry but does not keep it.
 */
package CVS.fix.orderentry;

import CVS.collections.ObjectList;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;

import java.util.Hashtable;
import java.util.Objects;

class SessionCaches {
  ObjectList pool;
  ObjectList orderObjects;
  ObjectList positionObjects;
  Hashtable ordersById;
  Hashtable fillsById;

  SessionCaches(final FixOrderEntry fixOrderEntry) {
    Objects.requireNonNull(fixOrderEntry);
    this.pool = new ObjectList();
    this.orderObjects = new ObjectList();
    this.positionObjects = new ObjectList();
    this.ordersById = new Hashtable();
    this.fillsById = new Hashtable();
  }

  public void clear() {
    // Elements are cast on iteration, so orderObjects must hold only FilledOrder and
    // positionObjects only OpenOrder objects. Each is released before its list is cleared. The
    // pool and both maps are emptied without releasing anything.
    for (final FilledOrder filledOrder : (Iterable<FilledOrder>) this.orderObjects) {
      filledOrder.release();
    }
    this.orderObjects.clear();
    for (final OpenOrder openOrder : (Iterable<OpenOrder>) this.positionObjects) {
      openOrder.release();
    }
    this.positionObjects.clear();
    this.pool.clear();
    this.ordersById.clear();
    this.fillsById.clear();
  }
}
