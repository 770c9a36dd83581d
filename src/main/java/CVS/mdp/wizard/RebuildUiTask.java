/*
 * Event-thread task that calls DownloadStep.rebuildUi again so the rebuild runs on the right
 * thread.
 */
package CVS.mdp.wizard;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildUiTask extends RunnableTask {
   final DownloadStep owner;

   RebuildUiTask(DownloadStep owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute() {
      this.owner.rebuildUi();
   }
}
