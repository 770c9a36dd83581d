/*
 * Holds a left/right alignment choice and shows it as two radio buttons side by side in a
 * horizontal panel. createComponent builds the buttons, puts them in one RadioGroup and attaches a
 * single AlignmentListener to both. select stores a chosen alignment through the base storeValue,
 * which converts it and notifies change listeners. updateComponent mirrors a stored value back
 * onto the buttons, and release detaches the listener and disposes the buttons before the base
 * class clears its own state.
 */
package CVS.properties;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class AlignmentProperty extends Property {

  private RadioButton leftButton;
  private RadioButton rightButton;
  private RadioGroup group;
  private AlignmentListener listener;

  /**
   * Attributes are passed as null, so the base constructor builds them through createAttributes.
   */
  AlignmentProperty(String name, Alignment alignment) {
    super(name, alignment, null);
  }

  @Override
  void release() {
    // listener is only set by createComponent, so this check also guarantees both buttons exist;
    // clearing it afterwards makes a second release skip the button cleanup.
    if (listener != null) {
      leftButton.removeActionListener(listener);
      rightButton.removeActionListener(listener);

      leftButton.dispose();
      rightButton.dispose();

      listener = null;
    }
    super.release();
  }

  @Override
  protected Object convertValue(Object newValue) {
    // Null becomes LEFT, so the stored value is never null after a store.
    if (newValue == null) {
      return Alignment.LEFT;
    }
    return newValue;
  }

  @Override
  protected void updateComponent(Object newValue) {//select the newvalue button
    if (newValue != null) {
      // A value equal to neither LEFT nor RIGHT leaves both buttons as they are.
      if (newValue.equals(Alignment.LEFT)) {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
      }

      if (newValue.equals(Alignment.RIGHT)) {
        leftButton.setSelected(false);
        rightButton.setSelected(true);
      }
    }
  }

  @Override
  protected JComponent createComponent() {

    listener = new AlignmentListener(this);

    group = new RadioGroup();

    ComponentPanel panel = new ComponentPanel();
    BoxLayout box = new BoxLayout(panel, BoxLayout.X_AXIS);
    panel.setLayout(box);

    leftButton = new RadioButton(Alignment.LEFT.toString(), Alignment.LEFT.toString());
    leftButton.setActionCommand(Alignment.LEFT.toString());
    leftButton.addActionListener(listener);
    // LEFT is only the initial state: getOrCreateComponent calls updateComponent right after this
    // method returns, which selects the button for the stored value.
    leftButton.setSelected(true);

    rightButton = new RadioButton(Alignment.RIGHT.toString(), Alignment.RIGHT.toString());
    rightButton.setActionCommand(Alignment.RIGHT.toString());
    rightButton.addActionListener(listener);
    rightButton.setSelected(false);


    group.addRadio(leftButton);
    group.addRadio(rightButton);

    panel.add(leftButton);
    panel.add(rightButton);

    panel.moveBy(500, 20);

    return panel;
  }

  /**
   * Stores the alignment of the button that was pressed.
   */
  void select(Alignment alignment) {
    // Uses storeValue rather than setValue, so the value is not pushed back to the buttons that
    // produced it.
    storeValue(alignment);
  }

  @Override
  Property copy() {
    // The copy takes the current value as both its default and its value, and it gets fresh
    // attributes from createAttributes.
    Alignment align = (Alignment)getValue();
    Property p = new AlignmentProperty(getName(), align);
    return p;
  }

  @Override
  protected PropertyAttributes createAttributes() {
    return new BoolConstraints();
  }

}
