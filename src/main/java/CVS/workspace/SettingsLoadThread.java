/*
 * Worker thread named Loading Settings that runs its WorkspaceLoader's loadAll once, logging
 * locally before and after.
 */
package CVS.workspace;

import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.WorkerThread;

import java.util.Objects;

class SettingsLoadThread extends WorkerThread {
   public SettingsLoadThread(final WorkspaceLoader owner) {
      super("Loading Settings");
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void doWork() {
      // Returns without loading or logging if the thread already reports itself finished.
      if (isFinished()) return;
      EventReporter.report(
         "Apply settings started", getClass(), LogDestination.LOCAL);
      owner.loadAll();
      EventReporter.report(
         "Apply settings completted", getClass(), LogDestination.LOCAL);
   }

   private final WorkspaceLoader owner;
}
