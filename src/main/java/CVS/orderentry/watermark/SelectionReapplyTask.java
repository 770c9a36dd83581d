/*
 * Carries a PricingPanel's reapplySelection onto the event thread through invokeLater, and rejects
 * a null panel.
 */
package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

class SelectionReapplyTask extends RunnableTask {
  final PricingPanel view;

  SelectionReapplyTask(PricingPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  protected void execute() {
    view.reapplySelection();
  }
}
