package CVS.app.pool;

import CVS.collections.LongList;
import CVS.collections.ObjectPool;

/**
 * Pool service for LongList objects.
 */
public class LongListPool {

  /**
   * A single shared pool for the process, reached through getInstance.
   */
  private ObjectPool pool = null;

  private static volatile LongListPool instance = null;

  public static LongListPool getInstance() {
    if (instance == null) {
      instance = new LongListPool();
    }
    return instance;
  }

  private LongListPool() {
    this.pool = new ObjectPool(new LongListFactory(this));
  }

  /**
   * Acquire a list from the pool.
   */
  public LongList acquire() {
    return (LongList) pool.obtain();
  }

  /**
   * Release a list back to the pool.
   */
  public void release(LongList price) {
    // Once given back, the list must not be used by the caller again.
    pool.giveBack(price);
  }
}
