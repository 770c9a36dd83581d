/*
 * Runs the outcome tracker's observer notification as a queued task, used to move that
 * notification onto the event thread.
 */
package CVS.contingencies;

import CVS.util.RunnableTask;

class NotifyTask extends RunnableTask
{
  final TestOutcomeTracker tracker;

  NotifyTask(TestOutcomeTracker tracker)
  {
    super();

    this.tracker = tracker;
  }

  @Override
  protected void execute()
  {
    tracker.notifyOutcomeObservers();
  }
}
