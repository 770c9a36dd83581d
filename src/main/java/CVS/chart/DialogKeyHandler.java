package CVS.chart;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Listens for Enter and Escape presses to mimic button shortcuts inside the dialog.
 */
class DialogKeyHandler extends KeyListenerAdapter
{
  final OverlaySpreadChartDialog2 dialog;

  DialogKeyHandler(OverlaySpreadChartDialog2 dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void handlePressed(KeyEvent event)
  {
    // Enter maps to "Yes" and Escape to "Cancel"; other keys are ignored.
    if (event.getKeyCode() == KeyEvent.VK_ENTER)
    {
      dialog.onCommand("Yes");
    }
    else
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      dialog.onCommand("Cancel");
    }
  }
}
