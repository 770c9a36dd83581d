/*
 * Two-stage queue of RunnableTask. enqueue appends to pending, promotePending moves the whole
 * batch into running under pending's lock, and runPrepared runs that batch in order and clears it.
 * Runnables enqueued after a promotion wait for the next one.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class TaskQueue extends LifecycleObject {
  private ObjectList pending, running;

  public TaskQueue() {
    pending = new ObjectList(1);
    running = new ObjectList(1);
  }

  @Override
  public void release() {
    if (isReleased2()) return;

    running.release();

    pending.release();

    super.release();
  }

  public void enqueue(RunnableTask runnable) {
    pending.add(runnable);
  }

  public synchronized void promotePending() {
    synchronized(pending) {
      running.addAll(pending.getView());
      pending.clear();
    }
  }

  public synchronized void runPrepared() {
    if (running.size() == 0) return;

    try {
      for (int i = 0; i < running.size(); i++) {
        RunnableTask task = (RunnableTask)running.get(i);

        task.run();
      }

      // Cleared only after every task has returned.
      running.clear();
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "OPM - execute the prepared tasks");
    }
  }
}
