package CVS.marketmaker.orders;

import CVS.util.ErrorReporter;

/**
 * Runs the operations of one strategy label on its own thread: HIGH priority first, then MEDIUM,
 * then NORMAL, each in queue order. A worker that finds no work for IDLE_TIMEOUT asks its executor
 * to drop it; the executor keeps it when work arrived meanwhile.
 */
class StrategyWorker extends Thread {
  private static final long IDLE_TIMEOUT = 60000L;

  private final StrategyExecutor owner;
  private final String strategyName;
  /** One repository per priority, indexed by ordinal. */
  private final OperationRepository[] repositories;
  private boolean running = true;
  private boolean busy;

  StrategyWorker(StrategyExecutor owner, String strategyName) {
    super("MM - strategy " + strategyName);
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
    this.strategyName = strategyName;
    Priority[] priorities = Priority.values();
    repositories = new OperationRepository[priorities.length];
    for (int i = 0; i < priorities.length; i++) {
      repositories[i] = new OperationRepository();
    }
    setDaemon(true);
  }

  String getStrategyName() {
    return strategyName;
  }

  synchronized void enqueue(Operation operation, CombineMode mode, Priority priority) {
    if (!running)
      return;
    repositories[priority.ordinal()].store(operation, mode);
    notifyAll();
  }

  /**
   * True when no operation runs and none is queued.
   */
  synchronized boolean isIdle() {
    if (busy)
      return false;
    for (int i = 0; i < repositories.length; i++) {
      if (repositories[i].size() > 0)
        return false;
    }
    return true;
  }

  /**
   * The operation running now completes; queued ones are dropped.
   */
  synchronized void terminate() {
    running = false;
    notifyAll();
  }

  private Operation poll() {
    for (int i = 0; i < repositories.length; i++) {
      Operation operation = repositories[i].poll();
      if (operation != null)
        return operation;
    }
    return null;
  }

  @Override
  public void run() {
    try {
      while (true) {
        Operation operation;
        boolean timedOut = false;
        synchronized (this) {
          operation = running ? poll() : null;
          if (operation == null && running) {
            wait(IDLE_TIMEOUT);
            operation = running ? poll() : null;
            timedOut = (operation == null);
          }
          if (!running)
            break;
          busy = (operation != null);
        }
        if (operation != null) {
          try {
            operation.execute();
          } finally {
            synchronized (this) {
              busy = false;
            }
          }
        } else if (timedOut) {
          // Called without holding this worker's lock: the executor locks its list, then this.
          owner.removeWorker(this);
        }
      }
    } catch (InterruptedException err) {
      // stop as if terminated
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - operations - run strategy " + strategyName);
    } finally {
      for (int i = 0; i < repositories.length; i++) {
        repositories[i].release();
      }
    }
  }
}
