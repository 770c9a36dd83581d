/*
 * When the task runs, it queues PositionTabbedPane.showErrorIfLoading on the Swing event thread,
 * so a still-visible loading card is replaced by the error card.
 */
package CVS.q.k.summary;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class LoadTimeoutTask extends ScheduledTask {

  final PositionTabbedPane owner;

  LoadTimeoutTask(PositionTabbedPane owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void execute() {
    SwingUtils.invokeLater(owner::showErrorIfLoading);
  }
}
