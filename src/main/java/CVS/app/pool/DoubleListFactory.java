package CVS.app.pool;

import CVS.collections.DoubleList;
import CVS.collections.ObjectSource;

import java.util.Objects;

/**
 * Pooled object producer/destroyer.
 */
class DoubleListFactory implements ObjectSource {

  DoubleListFactory(DoubleListPool pool) {
    // The pool argument is only checked for null; no reference to it is kept.
    Objects.requireNonNull(pool);
  }

  /**
   * Create a new object.
   */
  @Override
  public DoubleList acquire() {
    return new DoubleList();
  }

  /**
   * Destroy an object.
   */
  public void destroy(DoubleList price) {
    price.close();
  }

  /**
   * Recycle an object by destroying it.
   */
  @Override
  public void recycle(Object object) {
    // Recycling closes the list instead of resetting it. Passing a non-DoubleList throws
    // ClassCastException.
    destroy((DoubleList) object);
  }

}
