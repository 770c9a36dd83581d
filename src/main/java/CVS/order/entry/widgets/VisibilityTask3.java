/*
 * Deferred task that shows or hides the owning CancelReplacePanel's realized P/L box. The
 * visibility flag is fixed at construction, so showing and hiding each need their own instance.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class VisibilityTask3 extends RunnableTask {

   final boolean visible;
   final CancelReplacePanel owner;

   VisibilityTask3(CancelReplacePanel owner, boolean visible) {
      this.visible = visible;
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   /**
    * Show or hide the realized P/L box.
    */
   @Override
   protected void execute() {
      owner.realizedPlBox.setVisible(visible);
   }
}
