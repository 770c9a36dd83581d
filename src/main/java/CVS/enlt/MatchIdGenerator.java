package CVS.enlt;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Used for matching orders by an incremental place count
 */
class MatchIdGenerator extends LifecycleObject {
  /**
   * Reset to 0 by OrderMatcher after each pass.
   */
  private int nextId = 0;

  public MatchIdGenerator(OrderMatcher owner) {
    super();
    Objects.requireNonNull(owner);
  }

  public void reset() {
    nextId = 0;
  }

  @Override
  public void release() {
    super.release();
  }

  /**
   *
   * @return int
   */
  public int nextId() {
    // Returns the current value and then advances it: 0, 1, 2, ...
    return nextId++;
  }
}
