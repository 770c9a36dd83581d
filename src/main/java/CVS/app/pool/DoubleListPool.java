package CVS.app.pool;

import CVS.collections.DoubleList;
import CVS.collections.ObjectPool;

/**
 * Pool service for DoubleList objects.
 */
public class DoubleListPool {

  /**
   * A single shared pool for the process, reached through getInstance.
   */
  private ObjectPool pool = null;

  private static volatile DoubleListPool instance = null;

  public static DoubleListPool getInstance() {
    if (instance == null) {
      instance = new DoubleListPool();
    }
    return instance;
  }

  private DoubleListPool() {
    this.pool = new ObjectPool(new DoubleListFactory(this));
  }

  /**
   * Acquire a list from the pool.
   */
  public DoubleList acquire() {
    return (DoubleList) pool.obtain();
  }

  /**
   * Release a list back to the pool.
   */
  public void release(DoubleList price) {
    // Once given back, the list must not be used by the caller again.
    pool.giveBack(price);
  }
}
