/*
 * Runs a notifier's listener callbacks as a task, so a caller can hand the notification to another
 * thread.
 */
package CVS.q.u.v.opm;

import CVS.util.RunnableTask;

import java.util.Objects;

class NotifyTask
  extends RunnableTask
{
  final WorkItemNotifier owner;

  NotifyTask (WorkItemNotifier owner)
  {
    // A null owner fails here, at construction, not later when the task runs.
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  protected void execute ()
  {
    owner.notifyListeners();
  }

}
