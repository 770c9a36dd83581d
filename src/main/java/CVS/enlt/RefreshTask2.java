package CVS.enlt;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs a refresh of the contra orders on the event queue.
 */
class RefreshTask2 extends RunnableTask {
  /**
   * One instance is reused for every posted refresh.
   */
  final ContraOrderRefresher owner;

  RefreshTask2(ContraOrderRefresher owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    owner.performRefresh();
  }
}
