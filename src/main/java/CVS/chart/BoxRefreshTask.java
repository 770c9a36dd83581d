/*
 * Runs later through the dialog's scheduler to empty the box size row, refill it with a new
 * caption and editor, then lay it out and repaint it.
 */
package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Rebuilds the box size row of the dialog.
 */
class BoxRefreshTask extends RunnableTask
{
  final NewPFChartDialog dialog;

  BoxRefreshTask(NewPFChartDialog dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void execute()
  {
    dialog.boxSizePanel.removeAll();
    dialog.refreshBoxSize();
    dialog.boxSizePanel.revalidate();
    dialog.boxSizePanel.repaint();
  }
}
