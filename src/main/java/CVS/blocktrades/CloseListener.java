package CVS.blocktrades;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the Close button's command to the alert popup.
 */
class CloseListener implements StringActionListener {
  final BlockTradeAlertPanel panel;

  CloseListener(final BlockTradeAlertPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public void actionPerformed(String command) {
    panel.handleCommand(command);
  }
}
