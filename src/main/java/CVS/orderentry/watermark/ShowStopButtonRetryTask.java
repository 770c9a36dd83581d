package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to repeat building of panel with stop button
 */
class ShowStopButtonRetryTask extends RunnableTask
  {

  /**
   * Queued by showStopButton when it is called off the event thread. The header must not be null.
   */
  ShowStopButtonRetryTask(final StrategyHeaderPanel header)
    {
    Objects.requireNonNull(header);
    owner = header;
    }

  @Override
  protected void execute()
    {
    owner.showStopButton();
    }

  final StrategyHeaderPanel owner;
  }
