/*
 * Queued by stopSimulation through invokeLater. execute calls showStartButton on the stored
 * header, which itself requeues through ShowStartButtonRetryTask if still off the event thread.
 */
package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to change button to run simulation
 */
class ShowStartButtonTask extends RunnableTask
  {

  ShowStartButtonTask(final StrategyHeaderPanel owner)
    {
    Objects.requireNonNull(owner);
    this.owner = owner;
    }

  @Override
  protected void execute()
    {
    owner.showStartButton();
    }

  final StrategyHeaderPanel owner;
  }
