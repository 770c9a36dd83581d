/*
 * Queued task that carries a message, an optional exception and optional details. When run on the
 * "KCLog" context, it writes them, with the stack trace, as one log entry.
 */
package CVS.auth2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ExceptionLogTask extends RunnableTask {

  private String message;
  private Throwable exception;
  private String details;
  final KcLogger logger;

  public ExceptionLogTask(KcLogger logger, String message, Throwable exception, String details) {
    super();
    Objects.requireNonNull(logger);
    this.logger = logger;
    this.message = message;
    this.exception = exception;
    this.details = details;
  }

  @Override
  public void execute() {
    this.logger.writeException(this.message, this.exception, this.details);
  }
}
