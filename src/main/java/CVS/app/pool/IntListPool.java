package CVS.app.pool;

import CVS.collections.IntList;
import CVS.collections.ObjectPool;

/**
 * Pool service for IntList objects.
 */
public class IntListPool {

  /**
   * A single shared pool for the process, reached through getInstance.
   */
  private ObjectPool pool = null;

  private static volatile IntListPool instance = null;

  public static IntListPool getInstance() {
    if (instance == null) {
      instance = new IntListPool();
    }
    return instance;
  }

  private IntListPool() {
    this.pool = new ObjectPool(new IntListFactory(this));
  }

  /**
   * Acquire a list from the pool.
   */
  public IntList acquire() {
    return (IntList) pool.obtain();
  }

  /**
   * Release a list back to the pool.
   */
  public void release(IntList price) {
    // Once given back, the list must not be used by the caller again.
    pool.giveBack(price);
  }
}
