/*
 * Scheduled task whose every run calls refresh on its CancelReplacePanel; construction fails if
 * the panel is null.
 */
package CVS.order.entry.widgets;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ViewRefreshTask extends ScheduledTask {

   final CancelReplacePanel owner;

   ViewRefreshTask(CancelReplacePanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   @Override
   public void execute() {
      owner.refresh();
   }
}
