/*
 * Runnable task that shows or hides the dialog's realizedPlCheckBox according to the flag fixed at
 * construction.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class VisibilityTask extends RunnableTask
{
  final boolean visible;
  final CancelReplaceDialog owner;
  
  
  VisibilityTask(CancelReplaceDialog owner, boolean visible)
  {
    this.visible = visible;
    
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  
  @Override
  protected void execute()
  {
    owner.realizedPlCheckBox.setVisible(this.visible);
  }
}
