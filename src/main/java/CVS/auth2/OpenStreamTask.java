/*
 * Queued task that opens the shared log writer when it runs on the logger's "KCLog" context.
 */
package CVS.auth2;

import CVS.util.RunnableTask;

import java.util.Objects;

class OpenStreamTask extends RunnableTask {

  final KcLogger logger;

  public OpenStreamTask(KcLogger logger) {
    super();
    Objects.requireNonNull(logger);
    this.logger = logger;
  }

  @Override
  public void execute() {
    this.logger.openStream();
  }
}
