/*
 * Task that, when run, makes the owning JarRunnerDialog rebuild its runner panels after an
 * algorithm is installed.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class AddedRunnerTask extends RunnableTask {
   final JarRunnerDialog owner;

   AddedRunnerTask(JarRunnerDialog jarRunnerDialog) {
      Objects.requireNonNull(jarRunnerDialog);
      this.owner = jarRunnerDialog;
   }

   @Override
   public void execute() {
      this.owner.reloadRunners();
   }
}
