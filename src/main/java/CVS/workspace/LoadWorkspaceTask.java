/*
 * Worker thread, named by its caller, whose whole work is one call to the given
 * FrameSettingsLoader's loadFrame.
 */
package CVS.workspace;

import CVS.util.WorkerThread;

import java.util.Objects;

class LoadWorkspaceTask extends WorkerThread {
   LoadWorkspaceTask(final FrameSettingsLoader loader, final String name) {
      super(name);
      this.loader = Objects.requireNonNull(loader);
   }

   @Override
   public void doWork() {
      loader.loadFrame();
   }

   private final FrameSettingsLoader loader;
}
