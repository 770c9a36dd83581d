package CVS.chart;

import java.util.Objects;

/**
 * Reloads the dialog's template list when the templates change.
 */
class ListRefresher implements TemplateChangeListener
{
  final OverlaySpreadChartDialog2 dialog;

  ListRefresher(OverlaySpreadChartDialog2 dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void onChanged()
  {
    // Replaces the list contents with the current template names, then repaints.
    dialog.templateList.setListData(dialog.templateNames());
    dialog.repaint();
  }
}
