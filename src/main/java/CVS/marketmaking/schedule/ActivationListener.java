package CVS.marketmaking.schedule;

import CVS.trading.status.activity.Activity;

import java.util.Objects;

/**
 * Captures a new activity so the hub can tell its listeners later, when execute runs.
 */
class ActivationListener implements Notification
{
  final private StrategyListenerHub target;
  private final Activity activity;

  public ActivationListener(final StrategyListenerHub hub, final Activity activity)
  {
    Objects.requireNonNull(hub);
    target = hub;
    this.activity = activity;
  }

  @Override
  public void execute()
  {
    target.notifyActivity(activity);
  }
}
