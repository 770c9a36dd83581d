/*
 * Mirrors the notification check box: each click saves its selected state in the panel's settings
 * under the notifications key and sets the controller's alarm flag. That flag decides whether new
 * trades reach the pop-up.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class NotificationToggleListener implements ActionListener {
  final BlockTradeController controller;

  final BlockTradeAlertPanel panel;

  NotificationToggleListener(final BlockTradeAlertPanel _panel, final BlockTradeController ctrl) {
    controller = ctrl;

    panel = Objects.requireNonNull(_panel);
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    panel.settings.setPropertyFlag("enableNotificationsBT", (( CVSCheckBox)e.getSource()).isSelected());
    controller.setAlarmEnabled(((CVSCheckBox) e.getSource()).isSelected());

  }

}
