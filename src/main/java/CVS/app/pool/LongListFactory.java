package CVS.app.pool;

import CVS.collections.LongList;
import CVS.collections.ObjectSource;

import java.util.Objects;

/**
 * Pooled object producer/destroyer.
 */
class LongListFactory implements ObjectSource {

  LongListFactory(LongListPool pool) {
    // The pool argument is only checked for null; no reference to it is kept.
    Objects.requireNonNull(pool);
  }

  /**
   * Create a new object.
   */
  @Override
  public LongList acquire() {
    return new LongList();
  }

  /**
   * Destroy an object.
   */
  public void destroy(LongList price) {
    price.close();
  }

  /**
   * Recycle an object by destroying it.
   */
  @Override
  public void recycle(Object object) {
    // Recycling closes the list instead of resetting it. Passing a non-LongList throws
    // ClassCastException.
    destroy((LongList) object);
  }

}
