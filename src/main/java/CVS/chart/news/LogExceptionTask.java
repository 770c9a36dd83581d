/*
 * Queued task carrying a message, an optional throwable and optional details; when it executes,
 * NewsLog writes them with a timestamp, plus the stack trace if a throwable is present.
 */
package CVS.chart.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class LogExceptionTask extends RunnableTask {

  private String message;
  private Throwable cause;
  private String details;
  final NewsLog log;

  public LogExceptionTask(NewsLog log, String message, Throwable cause, String details) {
    Objects.requireNonNull(log);
    this.log = log;
    this.message = message;
    this.cause = cause;
    this.details = details;
  }

  @Override
  public void execute() {
    log.writeException(message, cause, details);
  }
}
