/*
 * Runnable task queued by VisibilityAncestorListener. It reaches the dialog through that listener
 * and moves focus to the dialog's default field.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshOnShowTask extends RunnableTask
{
  final VisibilityAncestorListener owner;
  
  
  RefreshOnShowTask(VisibilityAncestorListener owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  
  @Override
  public void execute()
  {
    this.owner.owner.focusDefaultField();
  }
}
