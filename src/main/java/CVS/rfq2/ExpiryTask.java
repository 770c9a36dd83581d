/*
 * Scheduled task that, when run, tells its OrderWatcher the watched order's waiting time has
 * expired.
 */
package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ExpiryTask extends ScheduledTask {
  final OrderWatcher owner;

  ExpiryTask(OrderWatcher owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void execute() {
    owner.notifyExpired();
  }
}
