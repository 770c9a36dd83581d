/*
 * Runs SnapshotPanel2.updateFont at a later time; updateFont queues it itself while the contract
 * label or field does not exist yet.
 */
package CVS.snapshot;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class ApplyFontTask extends RunnableTask
{
   ApplyFontTask(SnapshotPanel2 owner, Font counter)
   {
      super();
      this.counter = counter;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute()
   {
      owner.updateFont(counter);
   }

   private final Font counter;
   private final SnapshotPanel2 owner;
}
