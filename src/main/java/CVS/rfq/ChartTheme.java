package CVS.rfq;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Applies new filter options to the panel: its data set is rebuilt from them when the task runs.
 */
class ChartTheme extends RunnableTask {
  final RfqPanel2 owner;
  private final AlgoStateStore options;

  ChartTheme(RfqPanel2 owner, AlgoStateStore options) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.options = options;
  }

  @Override
  protected void execute() {
    // A panel closed before the task ran keeps no data set.
    if (owner.canClose()) return;
    owner.replaceDataSet(options);
  }
}
