/*
 * Task that, when run, makes the owning JarRunnerDialog rebuild its runner panels after an
 * algorithm is uninstalled.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class RemovedRunnerTask extends RunnableTask {
   final JarRunnerDialog owner;

   RemovedRunnerTask(JarRunnerDialog jarRunnerDialog) {
      Objects.requireNonNull(jarRunnerDialog);
      this.owner = jarRunnerDialog;
   }

   @Override
   public void execute() {
      this.owner.reloadRunners();
   }
}
