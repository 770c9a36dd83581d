/*
 * Scheduled task that, when executed, calls refresh on the non-null target given at construction.
 */
package CVS.timesales;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ActionTask extends ScheduledTask {
   final RefreshTarget owner;

   ActionTask(RefreshTarget owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void execute() {
      this.owner.refresh();
   }
}
