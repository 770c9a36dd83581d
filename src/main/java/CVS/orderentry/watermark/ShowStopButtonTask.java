/*
 * Queued by startSimulation once a start is allowed. execute calls showStopButton on the stored
 * header, which requeues through ShowStopButtonRetryTask if off the event thread.
 */
package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to change button to stop simulation
 */
class ShowStopButtonTask extends RunnableTask
  {

  ShowStopButtonTask(final StrategyHeaderPanel owner)
    {
    Objects.requireNonNull(owner);
    this.owner = owner;
    }

  @Override
  protected void execute()
    {
    owner.showStopButton();
    }

  final StrategyHeaderPanel owner;
  }
