/*
 * Turns key presses into dialog commands: Enter runs Apply and Escape runs Cancel on the owning
 * PreferencesDialog, and any other key is ignored.
 */
package CVS.account.ui;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
* Applies the dialog on ENTER and cancels it on ESC
*/
class PreferencesKeyAdapter extends KeyListenerAdapter
{
  PreferencesKeyAdapter(final PreferencesDialog owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void handlePressed(KeyEvent e)
  {
    if (e.getKeyChar() == '\n')
      owner.onCommand("Apply");
    else if (e.getKeyChar() == '\u001b')
      owner.onCommand("Cancel");
  }

  final PreferencesDialog owner;
}
