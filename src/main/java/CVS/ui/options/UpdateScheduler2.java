/*
 * Coalesces change events into at most one refresh of a GreeksBar per scheduled run. onEvent only
 * sets a pending flag under a lock, and execute clears that flag and calls refresh. While the
 * owner's mode is ColorTarget.BACK, execute returns before touching the flag, so the flag stays
 * set for a later run.
 */
package CVS.ui.options;

import java.util.Objects;

class UpdateScheduler2 extends CVS.util.ScheduledTask implements CVS.ComponentsV2.listener.SimpleListener {
   private boolean pending;
   final GreeksBar owner;

   UpdateScheduler2(GreeksBar owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
	public void onEvent() {
      synchronized(this) {
         this.pending = true;
      }
   }

   @Override
	public void execute() {
      if (this.owner.mode == ColorTarget.BACK) {
         return;
      }

      synchronized(this) {
         if (!this.pending) {
            return;
         }

         this.pending = false;
      }

      try {
         this.owner.refresh();
      } catch (Throwable t) {
         CVS.util.ErrorReporter.report(t, this.getClass(), "update task");
      }
   }
}
