package CVS.options.chain;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Maps Enter to "Apply" and Escape to "Cancel" in the preferences dialog.
 */
class DialogKeyListener
        extends KeyListenerAdapter {

/**
 * Reference to the parent dialog.
 */
  final PreferencesDialog dialog;

DialogKeyListener(PreferencesDialog dialog) {
    this.dialog = dialog;
}

@Override
public
  void handlePressed(KeyEvent e) {
  // Enter arrives as '\n'. The Escape key char equals VK_ESCAPE (27). All other keys are ignored.
  if (e.getKeyChar() == '\n') {
    dialog.onCommand("Apply");
  } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
    dialog.onCommand("Cancel");
  }
}
}
