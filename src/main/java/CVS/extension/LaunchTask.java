/*
 * Worker thread whose only job is to call ProcessLauncher.launch away from the Swing event thread.
 */
package CVS.extension;

import CVS.util.WorkerThread;

import java.util.Objects;

class LaunchTask extends WorkerThread {
  // Fields -----------------------------------------------------------

  final ProcessLauncher launcher;

  // Init / release ---------------------------------------------------

  LaunchTask(final ProcessLauncher launcher, final String name) {
    super(name);
    this.launcher = Objects.requireNonNull(launcher);
  }

  // WorkerThread overwritten methods ---------------------------------

  @Override
  public void doWork() {
    // launch sees it is not on the event thread here, so it starts the process and blocks this
    // thread until the process ends.
    launcher.launch();
  }
}
