/*
 * Task that, when run, makes the owning JarRunnerDialog dispose and remove its runner panels;
 * queued from that dialog's dispose.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearRunnersTask extends RunnableTask {
   final JarRunnerDialog owner;

   ClearRunnersTask(JarRunnerDialog jarRunnerDialog) {
      Objects.requireNonNull(jarRunnerDialog);
      this.owner = jarRunnerDialog;
   }

   @Override
   public void execute() {
      this.owner.clearRunners();
   }
}
