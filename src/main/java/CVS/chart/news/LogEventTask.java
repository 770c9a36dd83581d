/*
 * Queued task carrying an event line that NewsLog writes with a timestamp when executed;
 * NewsLog.info creates these tasks.
 */
package CVS.chart.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class LogEventTask extends RunnableTask {

  private String event;
  final NewsLog log;

  public LogEventTask(NewsLog log, String event) {
    Objects.requireNonNull(log);
    this.log = log;
    this.event = event;
  }

  @Override
  public void execute() {
    log.writeEvent(event);
  }
}
