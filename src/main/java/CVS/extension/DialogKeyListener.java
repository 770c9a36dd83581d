/*
 * Key listener that turns Enter into the dialog's "Ok" command and Escape into its "Cancel"
 * command.
 */
package CVS.extension;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyListener extends KeyListenerAdapter {
  // Fields --------------------------------------------------------

  final SettingsDialog dialog;

  // Init / release -------------------------------------------------

  DialogKeyListener(final SettingsDialog dialog) {
    super();
    this.dialog = Objects.requireNonNull(dialog);
  }

  // KeyListenerAdapter overwritten methods ----------------------------------

  @Override
  public void handlePressed(final KeyEvent event) {
    if (event.getKeyChar() == '\n') {
      dialog.onCommand("Ok");

    } else if (event.getKeyChar() == KeyEvent.VK_ESCAPE) {
      dialog.onCommand("Cancel");
    }
  }
}
