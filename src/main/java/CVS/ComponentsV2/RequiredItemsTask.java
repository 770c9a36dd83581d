package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows, on the event thread, the message that required items cannot be removed.
 */
class RequiredItemsTask extends RunnableTask {
   final DualListPanel owner;

   RequiredItemsTask(DualListPanel owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   protected void execute() {
      owner.showConfirmDialog(owner.requiredTitle, owner.requiredMessage);
   }
}
