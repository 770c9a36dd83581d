/*
 * Queued task that reruns its controller's rebuildStatusBar, used when that method is called off
 * the event thread.
 */
package CVS.orderentry.settings;

import CVS.util.RunnableTask;

import java.util.Objects;

class StatusBarRebuildTask
  extends RunnableTask
{
  final AccountStatusItemController owner;
  
  StatusBarRebuildTask(AccountStatusItemController controller)
  {
    Objects.requireNonNull(controller);owner = controller;
  }
  
  @Override
  protected void execute()
  {
    owner.rebuildStatusBar();
  }
}
