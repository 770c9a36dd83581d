/*
 * Holds pending operations in an OperationQueue that is locked on itself while read or rewritten.
 * poll hands out the next operation that has not been cancelled and discards the cancelled ones it
 * pops. store either appends, or in override mode first cancels queued operations of the same
 * strategy and group.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

class OperationRepository extends LifecycleObject {
  private OperationQueue queue;

  public OperationRepository() {
    queue = new OperationQueue(this);
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    queue.destroy();
    super.release();
  }

  /**
   * Returns null when the queue is empty or holds only cancelled operations.
   */
  public Operation poll() {
    Operation operation = null;
    try {
      synchronized (queue) {
        while (queue.size() > 0) {
          Operation next = (Operation) queue.pop();
          if (next.isCancelled())
            continue;
          operation = next;
          break;
        }
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - operations - fetch from repository");
    }
    return operation;
  }

  public void store(Operation operation, CombineMode mode) {
    if (mode == CombineMode.OVERRIDE) {
      try {
        synchronized (queue) {
          // Cancel queued operations of the same strategy and group; the newest one's
          // slot is reused unless an operation of another group follows it
          boolean cancelAll = true;
          // Example, all one strategy. With queue [a(g1), b(g2)] and a new g1 operation, b clears
          // cancelAll and a is cancelled, so the new operation is pushed after b. With [b(g2),
          // a(g1)], a is cancelled and the new operation takes its slot.
          for (int i = queue.size() - 1; i >= 0; i--) {
            Operation existing = (Operation) queue.get(i);
            if (existing.getStrategy() != operation.getStrategy())
              continue;
            if (existing.getGroup() != operation.getGroup()) {
              cancelAll = false;
              continue;
            }
            if (existing.isCancelled()) {
              break;
            }
            existing.cancel();
            if (cancelAll) {
              queue.insertAt(operation, i);
              return;
            }
          }
        }
      } catch (Throwable err) {
        ErrorReporter.report(err, getClass(), "MM - operations - store in repository");
      }
    }
    queue.push(operation);
  }
  
  public int size() {
    return queue.size();
  }

}
