/*
 * Shows a string property as radio buttons, one per option key from StringConstraints, each
 * labelled through Messages. The buttons are also kept in a list, so updateComponent can select by
 * command and release can detach and dispose them. convertValue limits stored values to the
 * options in the same way as ComboProperty. Without given attributes, the options default to ON
 * and OFF.
 */
package CVS.properties;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class RadioProperty extends Property {

  private RadioActionListener listener;
  private ObjectList buttons;

  RadioProperty(String name, String defaultValue, StringConstraints attributes) {
    super(name, defaultValue, attributes);
  }

  @Override
  void release() {

    // Disposes the buttons before the base release clears the component.
    fireChanged();

    if (listener != null) {
      listener = null;
    }

    super.release();
  }

  private void fireChanged() {

    if (buttons == null)
      return;

    // Each pass removes the first button by identity until the list is empty.
    while (buttons.size() > 0) {

      RadioButton button = (RadioButton)buttons.first();
      if (button == null)
        continue;

      if (listener != null)
        button.removeActionListener(listener);
      buttons.removeIdentity(button);
      button.dispose();

      button = null;
    }
  }

  @Override
  protected Object convertValue(Object newValue) {
    if (newValue == null) {
      String s = "";
      return s;
    }

    StringConstraints constraints = (StringConstraints)getAttributes();
    if (constraints.options == null)
      return newValue;

    for (int i = 0; i < constraints.options.size(); i++) {
      Object key = constraints.options.elementAt(i);
      if (key.equals(newValue)) {
        return newValue;
      }
    }
    // Fallback for a value outside the options: with options [ON, OFF] and value "X", the stored
    // value is selectedValue if set, otherwise "ON".
    if (constraints.selectedValue != null)
      newValue = constraints.selectedValue;
    else
      newValue = constraints.options.firstElement();

    return newValue;
  }

  @Override
  protected JComponent createComponent() {

    listener = new RadioActionListener(this);

    RadioGroup group = new RadioGroup();

    ComponentPanel panel = new ComponentPanel();

    BoxLayout box = new BoxLayout(panel, BoxLayout.X_AXIS);
    panel.setLayout(box);

    StringConstraints constraints = (StringConstraints)getAttributes();

    int width = 0;
    if (buttons == null)
      buttons = new ObjectList(constraints.options == null ? 0 : constraints.options.size());
    // The list is reused across builds and cleared, so buttons from an earlier build are not
    // selected or disposed twice.
    buttons.clear();

    if (constraints.options != null) {

      for (int i = 0; i < constraints.options.size(); i++) {

        String key = (String)constraints.options.get(i);
        String value = Messages.getMessage(constraints.getName(), key);

        RadioButton button = new RadioButton(key, value);
        button.addActionListener(listener);
        group.add(button);
        // The initial selection comes from the current value; getOrCreateComponent then calls
        // updateComponent as well.
        if (key.equals(getValue())) {
          button.setSelected(true);
        }
        panel.add(button);
        if (i != constraints.options.size() - 1) {
          panel.add(Box.createHorizontalStrut(5));
        }
        // Only button widths are summed, not the 5-pixel struts; the total goes to moveBy.
        width += button.getPreferredWidth();
        buttons.add(button);
      }
      panel.add(Box.createHorizontalGlue());
      panel.moveBy(width, 20);
    }

    return panel;
  }

  @Override
  protected void updateComponent(Object newValue) {//select the newvalue button

    if (buttons == null)
      return;

    for (int i = 0; i < buttons.size(); i++) {
      RadioButton button = (RadioButton)buttons.get(i);
      if (button == null)
        continue;
      String command = button.getCommand();
      // Only the matching button is set selected; a value matching no command leaves the buttons
      // as they are.
      if (command.equals(newValue)) {
        button.setSelected(true);
        break;
      }
    }
  }

  @Override
  Property copy() {
    Property p = new RadioProperty(getName(),
                                   (String)getValue(),
                                   (StringConstraints)getAttributes());
    return p;
  }

  @Override
  protected PropertyAttributes createAttributes() {
    StringConstraints constraints = new StringConstraints();
    constraints.options = new Vector(2);
    constraints.options.add("ON");
    constraints.options.add("OFF");
    // The base constructor has already stored the value before it calls this, so selectedValue is
    // the initial value's string form.
    constraints.selectedValue = getValue().toString();
    return constraints;
  }

}
