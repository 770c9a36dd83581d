package CVS.marketmaking.schedule;

import java.util.Objects;

/**
 * Captures a price change so the hub can tell its listeners later, when execute runs.
 */
class ControlAction implements Notification
{
  final private StrategyListenerHub target;
  private final PriceType field;

  public ControlAction(final StrategyListenerHub hub, final PriceType field)
  {
    Objects.requireNonNull(hub);
    target = hub;
    this.field = field;
  }

  @Override
  public void execute()
  {
    target.notifyPriceChanged(field);
  }
}
