/*
 * Works out how many whole seconds remain until a fixed deadline and pushes that count to the
 * owning SourceContingency each time the task runs.
 */
package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CountdownTask extends ScheduledTask {
  private long expiresAt;
  final SourceContingency owner;

  public CountdownTask(SourceContingency owner, int seconds) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    // truncated to a whole second
    expiresAt = (System.currentTimeMillis() + seconds * 1000) / 1000 * 1000;
  }

  @Override
  public void execute() {
    // Remaining milliseconds are truncated to seconds and clamped at zero, so 2500 ms left gives 2
    // and a passed deadline gives 0.
    int secondsLeft = Math.max((int) ((expiresAt - System.currentTimeMillis()) / 1000), 0);
    owner.updateCountdown(secondsLeft);
  }
}
