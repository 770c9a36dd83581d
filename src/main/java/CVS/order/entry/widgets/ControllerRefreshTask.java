/*
 * Scheduled task that has the ModernPreviewContent controller refresh itself from its fields on
 * each execution. A null controller is rejected at construction.
 */
package CVS.order.entry.widgets;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ControllerRefreshTask extends ScheduledTask
{
  final ModernPreviewContent controller;
  
  
  ControllerRefreshTask(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }  
  
  
  @Override
  public void execute()
  {
    controller.refreshFromFields();
  }
}
