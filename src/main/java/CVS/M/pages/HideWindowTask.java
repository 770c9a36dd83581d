/*
 * Task that hides the owning notification window; hideWindow queues it when it is called off the
 * event thread.
 */
package CVS.M.pages;

import CVS.util.RunnableTask;

import java.util.Objects;

class HideWindowTask extends RunnableTask {

  final NotificationWindow owner;
  
  HideWindowTask( final NotificationWindow owner ) {
    
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  @Override
  public void execute() { owner.hideWindow(); }
}
