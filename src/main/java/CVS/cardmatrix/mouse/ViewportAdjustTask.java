/*
 * Runnable that performs one edge-scroll step through the owner's scrollViewport and reports any
 * error, so a failing step does not escape the task.
 */
package CVS.cardmatrix.mouse;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class ViewportAdjustTask extends RunnableTask {

  final CardMatrixMouseAdapter owner;

  ViewportAdjustTask(CardMatrixMouseAdapter owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;

  }

  @Override
  protected void execute() {
    try {
      owner.scrollViewport();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.EDTTask.execute() - ");
    }

  }

}
