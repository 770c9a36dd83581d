/*
 * Reloads the overlay spread dialog's templates as soon as a mouse button goes down on the
 * listened component, without waiting for release.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Refreshes the dialog's templates on mouse events.
 */
class MouseClickHandler extends MouseListenerAdapter
{
  final OverlaySpreadChartDialog2 dialog;

  MouseClickHandler(OverlaySpreadChartDialog2 dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void handlePressed(MouseEvent event)
  {
    dialog.refreshTemplates();
  }
}
