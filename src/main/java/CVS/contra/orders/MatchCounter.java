package CVS.contra.orders;

import CVS.LifecycleObject;

/**
 * Hands out consecutive indexes starting at 0. The owner is only checked for null and is not kept.
 */
class MatchCounter extends  LifecycleObject{

  /**
   * The value that should be used to fill the matching index. Resets on each.
   */
  private int value = 0;
  
  /**
   * Allocate a new counter.
   * @param o The owning matcher, must not be null.
   */
  public MatchCounter ( OrderMatcher o ) {
    if ( o == null ) {
      throw new NullPointerException();
    }  
      
  }
  
  /**
   * Reset the counter.
   */
  public void reset () {
    value = 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void release () {
    super.release();
  }
 
  /**
   * Return the next filler index.
   * @return the next index to be used while filling the table
   */
  public int next ( ) {
    // Post-increment, so the first call after reset returns 0 and the next returns 1.
    return value++;
  }
}
