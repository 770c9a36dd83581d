/*
 * Scheduled task that asks a CancelReplaceDialog to apply its pending changes when it fires. The
 * dialog is required at construction.
 */
package CVS.order.entry.widgets;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ControllerPanelTask extends ScheduledTask
{
  final CancelReplaceDialog owner;
  
  
  ControllerPanelTask(CancelReplaceDialog owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }



  @Override
  public void execute()
  {
    this.owner.applyChanges();        
  }
}
