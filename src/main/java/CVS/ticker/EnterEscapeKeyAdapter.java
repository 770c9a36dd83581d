/*
 * Lets the keyboard drive the preferences dialog: Enter acts as Apply and Escape as Cancel,
 * through the dialog's button listener with the same action names, and other keys are ignored.
 */
package CVS.ticker;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterEscapeKeyAdapter extends KeyListenerAdapter {

  final PreferencesDialog dialog;

  EnterEscapeKeyAdapter(PreferencesDialog dialog) {
    super();

    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void handlePressed(KeyEvent event) {
    if (event.getKeyChar() == '\n')
      dialog.buttonListener.actionPerformed("Apply");
    else if (event.getKeyChar() == '\033')
      dialog.buttonListener.actionPerformed("Cancel");
  }
}
