/*
 * Wraps the controller's alarm sound as a schedulable task, flagged as running while the sound
 * plays, so the controller can avoid scheduling it again mid-play.
 */
package CVS.blocktrades;

import CVS.util.RunnableTask;

import java.util.Objects;

class BlockTradeAlarmTask extends RunnableTask {

  private boolean running;

  final BlockTradeController controller;

  public BlockTradeAlarmTask(BlockTradeController _controller) {
    super();

    controller = Objects.requireNonNull(_controller);
  }

  public boolean isRunning() {
    return running;
  }

  @Override
  protected void execute() {
    running = true;
    controller.playAlarm();
    running = false;

  }

}
