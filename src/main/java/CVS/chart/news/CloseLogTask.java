/*
 * Queued task that closes a NewsLog's file writer when the task is executed.
 */
package CVS.chart.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class CloseLogTask extends RunnableTask {

  final NewsLog log;

  public CloseLogTask(NewsLog log) {
    Objects.requireNonNull(log);
    this.log = log;
  }

  @Override
  public void execute() {
    log.closeWriter();
  }
}
