/*
 * Edits a pair of properties with two radio buttons and a quantity field. The first button stores
 * true in the size property; the second selects the manual quantity, whose value goes to the qty
 * property. The pane reads both properties at construction and on every property change, and
 * writes both back whenever a button or the field fires. An updating flag keeps that write from
 * feeding back into a read. Up and down arrow keys step the quantity by one while the field is
 * showing but not focused.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.i18n.Messages;
import CVS.orderentry3.QuantityEditor;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;

/**
 * The order entry with the override option.
 */
class OverrideQtyPane
extends ComponentPanel
implements StringActionListener, PropertyListener {
  // properties
  private Property sizeProperty, qtyProperty;

  // fields
  private RadioButton sizeCheckBox, qtyCheckBox;
  private QuantityEditor qtyField;
  private RadioGroup checkGroup;

  public OverrideQtyPane (Property size, Property qty) {
    sizeProperty = size;
    qtyProperty = qty;

    // create fields
    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    qtyField = new QuantityEditor("qty");
    qtyField.setFont(f);
    sizeCheckBox = new RadioButton("sel_size", Messages.getMessage("Properties", "Size"));
    sizeCheckBox.setFont(f);
    qtyCheckBox = new RadioButton("sel_qty", "");
    qtyCheckBox.setFont(f);

    // setup group
    checkGroup = new RadioGroup();
    checkGroup.addRadio(sizeCheckBox);
    checkGroup.addRadio(qtyCheckBox);

    // update values
    updateFromProperties();

    // and listen to changes
    sizeCheckBox.addActionListener(this);
    // Listeners are registered only after the initial read, so loading the values causes no
    // write-back.
    qtyCheckBox.addActionListener(this);
    qtyField.addListener(this);
    sizeProperty.addChangeListener(this);
    qtyProperty.addChangeListener(this);

    // create container of two checkboxes
    ComponentPanel bc = new ComponentPanel();
    bc.setLayout(new BoxLayout(bc, BoxLayout.X_AXIS));
    bc.add(sizeCheckBox);
    bc.add(qtyCheckBox);

    // create entire panel
    setLayout(new BorderLayout());
    add(bc, BorderLayout.WEST);
    add(qtyField, BorderLayout.CENTER);

    // compute and store entire height
    int h = getFontMetrics(f).getHeight() + 6;
    // The height is the font's line height plus six pixels; for example, a line height of 14 gives
    // 20.
    setHeight2(h);
  }

  @Override
  public void destroy () {
    if (canClose()) return;

    // remove listeners
    sizeProperty.removeChangeListener(this);
    qtyProperty.removeChangeListener(this);
    qtyField.removeListener(this);
    sizeCheckBox.removeActionListener(this);
    qtyCheckBox.removeActionListener(this);
    sizeCheckBox.dispose();
    qtyCheckBox.dispose();
    qtyField.destroy();

    // remove references
    sizeProperty = null;
    qtyProperty = null;

    super.destroy();
  }

  @Override
  public void setEnabled (boolean p) {
    qtyCheckBox.setEnabled(p);
    sizeCheckBox.setEnabled(p);
    // The qty property is disabled when the pane is disabled or Size is selected. The size
    // property is disabled when the pane is disabled or the quantity option is selected. With p
    // true and Size selected, only size stays enabled.
    qtyProperty.setDisabled(!p || sizeCheckBox.isSelected());
    sizeProperty.setDisabled(!p || qtyCheckBox.isSelected());
  }

  @Override
  public void actionPerformed (String event) {
    // Fired by both radio buttons and by the quantity field, so each of these edits ends in
    // writeToProperties.
    if (qtyCheckBox.isSelected()) {
      qtyProperty.setDisabled(false);
      sizeProperty.setDisabled(true);
      qtyField.setEnabled(true);
    } else {
      qtyField.setEnabled(false);
      qtyProperty.setDisabled(true);
      sizeProperty.setDisabled(false);
    }
    writeToProperties();
  }

  @Override
  public void propertyChanged (Property prop) {
    // Does nothing while writeToProperties is running, because of the updating flag.
    updateFromProperties();
  }

  public void onKeyPressed (KeyEvent e) {
    try {
      // consume up / down keys while the quantity field is not focused
      if (qtyField != null && qtyField.isShowing() && !qtyField.hasFocus()) {
        // The press is consumed so that other handlers don't act on an arrow that the release
        // handler below will turn into a step.
        if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
          e.consume();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - process key pressed");
    }
  }
  
  public void onKeyReleased (KeyEvent e) {
    try {
      // quantity field is present
      if (qtyField != null && qtyField.isShowing() && !qtyField.hasFocus()) {
        // handle release of up / down keys
        if (e.getKeyCode() == KeyEvent.VK_UP) {
          e.consume();
          // Steps by one, for example 5 becomes 6, then notifies the field's listeners, which
          // include this pane as registered in the constructor.
          qtyField.setQuantity(qtyField.getQuantity() + 1);
          qtyField.notifyListeners();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
          e.consume();
          qtyField.setQuantity(qtyField.getQuantity() - 1);
          qtyField.notifyListeners();
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - process key released");
    }
  }

  @Override
  public void requestFocus () {
    // Focus goes to the quantity field whenever it exists.
    if (qtyField != null) qtyField.requestFocus();
    else super.requestFocus();
  }

  public void setEditorListener (ButtonLayout el) {
    if (qtyField != null)
      qtyField.setEditorListener(el);
  }

  /* internal members */

  private boolean updating = false;

  private void updateFromProperties () {
    // prevent parasite calls to property processing
    if (updating) return;

    try {
      // get values
      Boolean bs = (Boolean)sizeProperty.getValue();
      // A value that is not a Boolean, or a null one, ends in an exception that is reported, so
      // the controls keep their previous state.
      sizeCheckBox.setSelected(bs);
      qtyCheckBox.setSelected(!bs);
      // The qty property must hold an Integer.
      qtyField.setQuantity(((Integer)qtyProperty.getValue()).intValue());
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - update override qty fields");
    }
  }

  private void writeToProperties () {
    // The flag is cleared after the try block, so a failed write does not leave later reads
    // blocked.
    updating = true;
    try {
      sizeProperty.setValue(sizeCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
      qtyProperty.setValue(Integer.valueOf(qtyField.getQuantity()));
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - update override qty props");
    }
    updating = false;
  }

  public void selectQtyOption () {
    checkGroup.setSelected(qtyCheckBox.getModel(), true);
  }

  @Override
  public void setFont (Font f) {
    super.setFont(f);
    
    // set child components font
    updateComponentsFont(f);
  }

  private void updateComponentsFont (Font f) {
    try {
      // The null checks cover calls made before the fields exist, such as during superclass
      // construction.
      if (qtyField != null) qtyField.setFont(f);
      if (sizeCheckBox != null) sizeCheckBox.setFont(f);
      if (qtyCheckBox != null) qtyCheckBox.setFont(f);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OverrideQtyPane - updateComponentsFont");
    }
  }

}
