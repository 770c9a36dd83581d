/*
 * Hands out elements of a list view one at a time by an internal counter. Once released, next
 * returns null.
 */
package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Releasable Iterator class implementation.
 */

class ValueIterator extends LifecycleObject {

  private ObjectListView source;
  private volatile int index;


  public ValueIterator(Owner owner, ObjectListView source) {
    super();
    Objects.requireNonNull(owner);
    this.source = source;
    index = 0;
  }

  public synchronized void release() {
    if(isReleased2()) {
      return;
    }
    // Dropping the source makes every later next call return null.
    source = null;
    super.release();
  }

  public synchronized Object next() {
    Object o = null;
    if (source != null) {
      o = source.get(index);
      index++;
    }
    return o;
  }
}
