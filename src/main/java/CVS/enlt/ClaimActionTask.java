/*
 * Runs one queued eNLT order action, such as claim or decline, as a task.
 */
package CVS.enlt;

import CVS.util.RunnableTask;

class ClaimActionTask extends RunnableTask {
  final OrderAction2 action;

  ClaimActionTask(EnltOrderMonitor owner, OrderAction2 action) {
    super();
    this.action = action;
  }

  @Override
  public void execute() {
    action.execute();
  }
}
