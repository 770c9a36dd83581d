package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to enable or disable the header on the event thread
 */
class SetEnabledTask extends RunnableTask
  {

  /**
   * Queued by the header's setEnabled when it is called off the event thread. It carries the
   * requested state for the re-entry.
   */
  SetEnabledTask(final StrategyHeaderPanel header, final boolean isEnabled)
    {
    enabled = isEnabled;
    
    Objects.requireNonNull(header);
    owner = header;
    }

  @Override
  protected void execute()
    {
    owner.setEnabled(enabled);
    }

  final boolean enabled;

  final StrategyHeaderPanel owner;
  }
