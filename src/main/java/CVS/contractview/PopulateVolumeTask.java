/*
 * A named worker whose only work is to make its owning SettlementPanel rebuild its volume
 * subscription.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.WorkerThread;

class PopulateVolumeTask
  extends WorkerThread {

  final SettlementPanel owner;

  PopulateVolumeTask(SettlementPanel owner, String name) {
    super(name);
    this.owner = Objects.requireNonNull(owner);
  }

  /**
   * doWork
   *
   * @override doWork
   */
  @Override
  public void doWork() {
    owner.rebuildVolumes();
  }

}
