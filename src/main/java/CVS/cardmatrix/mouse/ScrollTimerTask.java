/*
 * Repeating timer task; each run hands the owner's shared adjustTask to SwingUtils.invokeAndWait
 * to perform one scroll step.
 */
package CVS.cardmatrix.mouse;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class ScrollTimerTask extends ScheduledTask {

  final CardMatrixMouseAdapter owner;

  ScrollTimerTask(CardMatrixMouseAdapter owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;

  }

  @Override
  public void execute() {
    SwingUtils.invokeAndWait(owner.adjustTask);

  }

}
