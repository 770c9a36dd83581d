/*
 * Queued job that writes a line, held back until the process started, to the launcher's runner.
 */
package CVS.extension;

import CVS.util.RunnableTask;

import java.util.Objects;

class OutputTask extends RunnableTask {
  // Constants ----------------------------------------------------------

  final String line;
  final ProcessLauncher launcher;

  // Init / release ----------------------------------------------------

  OutputTask(final ProcessLauncher launcher, final String line) {
    super();
    this.line = line;
    this.launcher = Objects.requireNonNull(launcher);
  }

  // RunnableTask overwritten methods -----------------------------------

  @Override
  public void execute() {
    // The runner is read from the launcher when the task runs, not when the task is created.
    launcher.runner.writeInput(line);
  }
}
