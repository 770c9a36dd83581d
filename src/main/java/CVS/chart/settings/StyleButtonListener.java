/*
 * Writes the plain or bold radio choice of a PositionSettingsPanel straight into the model's
 * "Bold" property as soon as either button fires.
 */
package CVS.chart.settings;

import CVS.properties.Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JRadioButton;

class StyleButtonListener implements ActionListener
{
  final PositionSettingsPanel owner;
  StyleButtonListener(PositionSettingsPanel owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  /**
   * Ignores events from other sources. The button is matched by identity against the owner's
   * fields: plain stores the inverse of its selection and bold stores its selection, so choosing
   * plain stores false.
   */
  @Override public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();
    if (source instanceof JRadioButton)
    {
      JRadioButton radio = (JRadioButton)source;
      boolean selected = radio.isSelected();
      Property prop = owner.getModel().getProperty("Bold");
      if (radio == owner.plainButton)
        prop.setValue(!selected);
      else if (radio == owner.boldButton)
        prop.setValue(selected);
    }
  }
}
