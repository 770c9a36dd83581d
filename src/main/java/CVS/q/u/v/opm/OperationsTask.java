/*
 * Timer job for OperationsManager. Each tick promotes queued runnables, runs the manager's execute
 * and then runs those runnables, so work submitted before a tick sees that tick's effects.
 */
package CVS.q.u.v.opm;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.ScheduledTask;

import java.util.Objects;

class OperationsTask extends ScheduledTask {
  final OperationsManager owner;
  private TaskQueue queue = new TaskQueue();

  public OperationsTask(OperationsManager host) {
    Objects.requireNonNull(host);
    owner = host;
  }

  @Override
  public void cancelSafely() {
    if (isCancelled()) return;

    queue.release();

    super.cancelSafely();
  }

  @Override
  public void execute() {
    try {
      queue.promotePending();
      owner.execute();
      queue.runPrepared();
    }
    catch(Throwable t) {
      // If owner.execute throws, runPrepared is skipped and the promoted runnables stay queued for
      // the next tick.
      ErrorReporter.report(t, getClass(), "OPM - execute the operations");
    }
  }

  public void enqueue(RunnableTask runnable) {
    queue.enqueue(runnable);
  }
}
