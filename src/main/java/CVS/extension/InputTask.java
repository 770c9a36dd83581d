/*
 * Queued job that writes one line of user input to an already running ProcessRunner when the task
 * executes.
 */
package CVS.extension;

import CVS.util.RunnableTask;

import java.util.Objects;

class InputTask extends RunnableTask {
  // Fields ----------------------------------------------------------

  final ProcessRunner runner;
  final String line;

  // Init / release ---------------------------------------------------

  InputTask(final ProcessLauncher launcher, final ProcessRunner runner, final String line) {
    super();
    Objects.requireNonNull(launcher);
    this.runner = runner;
    this.line = line;
  }

  // RunnableTask overwritten methods -----------------------------------

  @Override
  public void execute() {
    // writeInput ignores null or empty lines and does nothing once the runner has released its
    // process.
    runner.writeInput(line);
  }
}
