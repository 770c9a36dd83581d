package CVS.options.allmonths;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Provides default keystroke handling for this
 * dialog: if enter is hit, apply the properties;
 * else if escape is hit, cancel.
 */
class OptionsKeyListener extends KeyListenerAdapter {
  final OptionsAllMonthsPanel panel;

  OptionsKeyListener(OptionsAllMonthsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void handlePressed(KeyEvent ke) {
    if (ke.getKeyChar() == '\n')         panel.actionHandler.actionPerformed("Apply");
    else if (ke.getKeyChar() == '\u001B') panel.actionHandler.actionPerformed("Cancel");
  }

}
