/*
 * Queued task that closes the shared log writer when it runs on the logger's "KCLog" context.
 */
package CVS.auth2;

import CVS.util.RunnableTask;

import java.util.Objects;

class CloseStreamTask extends RunnableTask {

  final KcLogger logger;

  public CloseStreamTask(KcLogger logger) {
    super();
    Objects.requireNonNull(logger);
    this.logger = logger;
  }

  @Override
  public void execute() {
    this.logger.closeStream();
  }
}
