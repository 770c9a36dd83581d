/*
 * Runnable task that tells the ModernPreviewContent controller to disable its claimed order fields
 * when executed. A null controller is rejected at construction.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class ControllerUpdateTask extends RunnableTask
{
  final ModernPreviewContent controller;
  
  
  ControllerUpdateTask(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }
  
  
  @Override
  public void execute()
  {
    controller.disableClaimedOrderFields();
  }
}
