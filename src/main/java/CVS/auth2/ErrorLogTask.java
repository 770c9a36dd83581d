/*
 * Queued task that, when run on the "KCLog" context, appends its message to the shared log file as
 * an error line.
 */
package CVS.auth2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ErrorLogTask extends RunnableTask {

  private String message;
  final KcLogger logger;

  public ErrorLogTask(KcLogger logger, String message) {
    super();
    Objects.requireNonNull(logger);
    this.logger = logger;
    this.message = message;
  }

  @Override
  public void execute() {
    this.logger.writeError(this.message);
  }
}
