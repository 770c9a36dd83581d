/*
 * Queued task carrying an error message that NewsLog writes, timestamped and marked as an error,
 * when the task executes.
 */
package CVS.chart.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class LogErrorTask extends RunnableTask {

  private String message;
  final NewsLog log;

  public LogErrorTask(NewsLog log, String message) {
    Objects.requireNonNull(log);
    this.log = log;
    this.message = message;
  }

  @Override
  public void execute() {
    log.writeError(message);
  }
}
