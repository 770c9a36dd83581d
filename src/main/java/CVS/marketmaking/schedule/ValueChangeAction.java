package CVS.marketmaking.schedule;

import java.util.Objects;

/**
 * Captures a size change so the hub can tell its listeners later, when execute runs.
 */
class ValueChangeAction implements Notification
{
  final private StrategyListenerHub target;
  private final SizeType size;

  public ValueChangeAction(final StrategyListenerHub hub, final SizeType size)
  {
    Objects.requireNonNull(hub);
    target = hub;
    this.size = size;
  }

  @Override
  public void execute()
  {
    target.notifyValueChanged(size);
  }
}
