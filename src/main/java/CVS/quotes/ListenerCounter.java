package CVS.quotes;

import CVS.LifecycleObject;

/**
 * Counter that steps up to its limit and then wraps around to the negative limit.
 */
class ListenerCounter extends LifecycleObject {
  private int limit;
  private int cursor;

  @Override
  public void release() {
    if (this.isReleased2()) {
      return;
    }
    super.release();
  }

  /**
   * Returns the current value and advances it; past the limit it wraps to -limit.
   */
  public int next() {
    // With limit 2 and a start of 0, the values run 0, 1, 2, -2, -1, 0, 1, 2, -2, and so on.
    int batchSize = this.cursor;
    this.cursor++;
    if (this.cursor > this.limit) {
      this.cursor = -this.limit;
    }
    return batchSize;
  }
}
