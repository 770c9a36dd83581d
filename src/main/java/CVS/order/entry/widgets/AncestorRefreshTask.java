/*
 * Deferred step queued by AncestorRefreshHandler. When run, it reaches the handler's owning
 * OrderPreviewPanel and calls applyDefaultFocus on it.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class AncestorRefreshTask extends RunnableTask {

   final AncestorRefreshHandler handler;

   AncestorRefreshTask(AncestorRefreshHandler handler) {
      this.handler = handler;
      Objects.requireNonNull(this.handler);
   }

   @Override
   public void execute() {
      handler.owner.applyDefaultFocus();
   }
}
