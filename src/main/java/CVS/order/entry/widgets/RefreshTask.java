/*
 * Scheduled task whose every run calls refresh on its OrderPreviewPanel; construction fails if the
 * panel is null.
 */
package CVS.order.entry.widgets;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask extends  ScheduledTask {

   final OrderPreviewPanel owner;

   RefreshTask(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   @Override
   public void execute() {
      owner.refresh();
   }
}
