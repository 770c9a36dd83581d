package CVS.rfq;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled task that reloads the owner's data set.
 */
class RefreshTask extends ScheduledTask {
  final RfqPanel2 owner;

  RefreshTask(RfqPanel2 owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void execute() {
    // Does nothing while the owner has no data set.
    if (owner.dataSet != null) owner.dataSet.reload();
  }
}
