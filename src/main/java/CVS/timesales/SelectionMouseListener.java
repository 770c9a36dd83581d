/*
 * Makes a click on an alignment label select the radio button that goes with it, so the labels act
 * as larger click targets. Sources other than the three labels are ignored.
 */
package CVS.timesales;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class SelectionMouseListener extends MouseListenerAdapter {
  final TimeSalesPreferencesPanel owner;

  SelectionMouseListener(TimeSalesPreferencesPanel panel) {
    super();
    Objects.requireNonNull(panel);
    this.owner = panel;
  }

  @Override
  public void handleClicked(MouseEvent event) {
    Object source = event.getSource();
    // A click with no source changes nothing.
    if (source == null) {
      return;
    }

    if (source == this.owner.leftAlignLabel) {
      this.owner.leftAlignButton.setSelected(true);
    } else if (source == this.owner.centerAlignLabel) {
      this.owner.centerAlignButton.setSelected(true);
    } else if (source == this.owner.rightAlignLabel) {
      this.owner.rightAlignButton.setSelected(true);
    }
  }
}
