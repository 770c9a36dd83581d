package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * Collects the names whose count is still below their limit.
 */
class NotificationBatch extends LifecycleObject {
  private int[] limits;
  private int[] counts;
  private String[] names;
  private ObjectList pending;

  @Override
  public void release() {
    if (this.isReleased2()) {
      return;
    }
    this.pending.release();
    super.release();
  }

  /**
   * Select mnemonics that need notification, or reset all if nothing is pending.
   */
  public String[] drain() {
    // A name is included once per call until its count reaches its limit. A limit of 0 or less
    // never includes it here.
    for (int idx = 0; idx < this.counts.length; idx++) {
      if (this.counts[idx] < this.limits[idx]) {
        this.pending.add(this.names[idx]);
        this.counts[idx]++;
      }
    }
    // When every name has reached its limit, all names with a positive limit are returned and
    // their counts restart at 0.
    if (this.pending.size() == 0) {
      for (int idx = 0; idx < this.limits.length; idx++) {
        if (this.limits[idx] > 0) {
          this.pending.add(this.names[idx]);
          this.counts[idx] = 0;
        }
      }
    }
    String[] result = new String[this.pending.size()];
    for (int idx = 0; idx < this.pending.size(); idx++) {
      result[idx] = (String) this.pending.get(idx);
    }
    // The list is cleared after the copy, so the next call starts empty.
    this.pending.clear();
    return result;
  }
}
