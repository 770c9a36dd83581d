/*
 * Queued unit of work that recomputes one updater's values for a target. Only if every value was
 * written does it tell the model's listeners to redraw.
 */
package CVS.summary;

import CVS.util.RunnableTask;

import java.util.Objects;

public class UpdateTask extends RunnableTask {
   final SummaryUpdater owner;
   private Object target;
   private volatile boolean force;

   UpdateTask( SummaryUpdater owner, Object target, boolean force ) {
      // The owner is required. A null target is allowed and simply makes updateData return false,
      // so nothing is refreshed.
      this.owner = Objects.requireNonNull( owner );
      this.target = target;
      this.force = force;
   }

   @Override
   protected void execute() {
      if (this.owner.updateData(this.target, this.force)) {
         this.owner.refreshModel();
      }

   }
}
