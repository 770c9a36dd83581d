/*
 * Queued task, enqueued by the NewsLog constructor, that opens the log's writer when run.
 */
package CVS.chart.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class OpenLogTask extends RunnableTask {

  final NewsLog log;

  public OpenLogTask(NewsLog log) {
    Objects.requireNonNull(log);
    this.log = log;
  }

  @Override
  public void execute() {
    log.openWriter();
  }
}
