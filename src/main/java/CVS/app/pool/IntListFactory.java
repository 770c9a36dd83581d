package CVS.app.pool;

import CVS.collections.IntList;
import CVS.collections.ObjectSource;

import java.util.Objects;

/**
 * Pooled object producer/destroyer.
 */
class IntListFactory implements ObjectSource {

  IntListFactory(IntListPool pool) {
    // The pool argument is only checked for null; no reference to it is kept.
    Objects.requireNonNull(pool);
  }

  /**
   * Create a new object.
   */
  @Override
  public IntList acquire() {
    return new IntList();
  }

  /**
   * Destroy an object.
   */
  public void destroy(IntList price) {
    price.close();
  }

  /**
   * Recycle an object by destroying it.
   */
  @Override
  public void recycle(Object object) {
    // Recycling closes the list instead of resetting it. Passing a non-IntList throws
    // ClassCastException.
    destroy((IntList) object);
  }

}
