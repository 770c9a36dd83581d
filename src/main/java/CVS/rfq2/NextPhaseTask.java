/*
 * Scheduled task that, when run, asks its CrossEntry to move to the opposite-side second order.
 */
package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class NextPhaseTask extends ScheduledTask {
  final CrossEntry owner;

  NextPhaseTask(CrossEntry owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void execute() {
    owner.performNextPhase();
  }
}
