/*
 * Global key post-processor that closes the paper trading editor on Escape by sending it the OK
 * command, so Escape has the same effect as the OK button. Only unconsumed key presses trigger it.
 */
package CVS.modules.orderentry.ui.papertrading;

import java.awt.KeyEventPostProcessor;
import java.awt.event.KeyEvent;
import java.util.Objects;

class PreviousOrdersContingency implements KeyEventPostProcessor
{
  final ComponentsContingency editor;

  PreviousOrdersContingency(ComponentsContingency editor)
  {
    Objects.requireNonNull(editor);
    this.editor = editor;
  }

  @Override
  public boolean postProcessKeyEvent(KeyEvent event)
  {
    // Escape closes the editor
    if (event.getID() == KeyEvent.KEY_PRESSED && !event.isConsumed() && event.getKeyChar() == 0x1B)
    {
      this.editor.onCommand("OK");
    }
    return true;
  }
}
