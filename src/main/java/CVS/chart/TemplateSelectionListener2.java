/*
 * Sends the dialog one template selection command per finished list change, and skips the
 * intermediate events fired while the selection is still being adjusted.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards finished template list selection changes to the dialog.
 */
class TemplateSelectionListener2 implements ListSelectionListener
{
  final OverlaySpreadChartDialog2 dialog;

  TemplateSelectionListener2(OverlaySpreadChartDialog2 dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    if (event.getValueIsAdjusting())
    {
      return;
    }
    dialog.onCommand("Templates List Selection");
  }
}
