package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to repeat building of panel with start button
 */
class ShowStartButtonRetryTask extends RunnableTask
  {

  /**
   * Queued by showStartButton when it is called off the event thread. The header must not be null.
   */
  ShowStartButtonRetryTask(final StrategyHeaderPanel header)
    {
    Objects.requireNonNull(header);
    owner = header;
    }

  @Override
  protected void execute()
    {
    owner.showStartButton();
    }

  final StrategyHeaderPanel owner;
  }
