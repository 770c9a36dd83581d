/*
 * Runs operations on per-strategy workers keyed by strategy label. A worker is created and started
 * the first time its label is seen. Executors come from a shared StrategyExecutorPool, and
 * disposing one calls stopAll to terminate every worker. Submissions go straight to the worker's
 * queue, or, when delayed, through a one-shot timer task that later submits to this executor.
 */
package CVS.marketmaker.orders;

import CVS.collections.ObjectList;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/** 
 * Dispatches market making operations to one worker per strategy label.
 */
class StrategyExecutor {
  private static StrategyExecutorPool pool = new StrategyExecutorPool();

  public static StrategyExecutor get() {
    return (StrategyExecutor) pool.getOrCreate();
  }

  private ObjectList workers;

  public StrategyExecutor() {
    workers = new ObjectList(2);
  }
  
  final void stopAll() {
    for (StrategyWorker worker : (Iterable<StrategyWorker>) workers) {
      worker.terminate();
    }
    workers.release();
  }
  
  private StrategyWorker workerFor(StrategyParams strategy) {
    StrategyWorker worker = null;
    try {
      String name = strategy.getLabel();
      // The unlocked lookup is repeated under the lock in getOrCreateWorker, so two threads with
      // the same label share one worker.
      worker = findWorkerByName(name);
      if (worker == null) worker = getOrCreateWorker(name);
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - operations - thread for strategy");
    }
    return worker;
  }
  
  private StrategyWorker findWorkerByName(String name) {
    StrategyWorker worker = null;
    for (int i=0; i<workers.size(); i++) {
      StrategyWorker next = (StrategyWorker) workers.get(i);
      if (next == null)
        continue;
      if (next.getStrategyName().equals(name)) {
        worker = next;
        break;
      }
    }
    return worker;
  }
  
  private StrategyWorker getOrCreateWorker(String name) {
    StrategyWorker worker = null;
    synchronized (workers) {
      worker = findWorkerByName(name);
      if (worker == null) {
        worker = new StrategyWorker(this, name);
        workers.add(worker);
        worker.start();
      }
    }
    return worker;
  }
  
  void removeWorker(StrategyWorker worker) {
    synchronized (workers) {
      // A worker that is not idle is kept, so this call does nothing while it is busy.
      if (!worker.isIdle())
        return;
      workers.removeIdentity(worker);
      worker.terminate();
    }
  }
  
  public void submit(Operation operation, Priority priority) {
    workerFor(operation.getStrategy()).enqueue(operation, CombineMode.APPEND, priority);
  }

  public void submitWith(Operation operation, CombineMode mode, Priority priority) {
    workerFor(operation.getStrategy()).enqueue(operation, mode, priority);
  }

  /**
   * The priority is kept but the mode is always APPEND. The delay is passed to the timer group's
   * attachOnce unchanged.
   */
  public void submitDelayed(Operation operation, Priority priority, long delay) {
    StrategyTask task = new StrategyTask(this, operation, CombineMode.APPEND, priority);
    TimerRegistry.getInstance().getDefaultGroup().attachOnce(task, delay);
  }
  
}
