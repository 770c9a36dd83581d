package CVS.chart;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

/**
 * Invokes the dialog's box size refresh logic when focus leaves the contract entry
 * field.
 */
class FocusHandler extends FocusListenerAdapter
{
  final NewPFChartDialog dialog;

  FocusHandler(NewPFChartDialog dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void handleFocusLost(FocusEvent event)
  {
    // Leaving the contract field re-reads the contract and rebuilds the box size row if its format
    // or tick size changed.
    dialog.updateBoxSize();
  }
}
