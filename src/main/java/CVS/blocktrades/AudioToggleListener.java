/*
 * Mirrors the audio check box: on each click it saves the box's selected state in the panel's
 * settings under the audio key, then turns the controller's sound alert on or off to match.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class AudioToggleListener implements ActionListener {

  final BlockTradeController controller;

  final BlockTradeAlertPanel panel;

  AudioToggleListener(final BlockTradeAlertPanel _panel, final BlockTradeController ctrl) {
    controller = ctrl;

    // Only the panel is checked for null, since each click reads its settings.
    panel = Objects.requireNonNull(_panel);
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    panel.settings.setPropertyFlag("enableAudioBT", (( CVSCheckBox)e.getSource()).isSelected());
    controller.setAudioEnabled(((CVSCheckBox) e.getSource()).isSelected());

  }

}
