/*
 * Turns key presses in the dialog form into dialog commands. Enter sends "Ok", a key char equal to
 * the Escape key code sends "Cancel", and every other key is ignored.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyListener extends KeyListenerAdapter
{
  final IndicatorBuilderDialog dialog;

  /*package*/
   DialogKeyListener(IndicatorBuilderDialog dialog)
  {
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void handlePressed(KeyEvent e)
  {
    if (e.getKeyChar() == ('\n'))
    {
      dialog.onCommand("Ok");
    }
    else
      if (e.getKeyChar() == (KeyEvent.VK_ESCAPE))
      {
        dialog.onCommand("Cancel");
      }
  }
}
