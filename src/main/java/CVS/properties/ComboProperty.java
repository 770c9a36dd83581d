/*
 * Edits a string property in one of two ways. When the StringConstraints hold options, it uses a
 * drop-down of option keys. Without options, it uses a free text field. createComponent picks the
 * variant and wires the matching listeners. In the drop-down, ComboSelectionListener leads to
 * itemChanged. In the text field, ComboFocusListener and ComboKeyListener call fireChanged.
 * Drop-down entries are ComboItem objects that pair a raw key with its localised label, and
 * findItem maps a stored key back to its item. setAttributes rebuilds the item list in place and
 * re-applies the current value, so the value is checked against the new options.
 */
package CVS.properties;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.form.ComboBoxStyle;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboProperty extends Property {

  private ComboSelectionListener itemListener;
  private ComboFocusListener focusListener = null;
  private ComboKeyListener keyListener;

  ComboProperty(String name, String defaultValue, StringConstraints attributes) {
    super(name, defaultValue, attributes);
    itemListener = null;
    // Runs the default through convertValue, so a default that is not among the options is
    // replaced by the fallback.
    setValue(defaultValue);
  }

  @Override
  void release() {
    if (itemListener != null) {
    // itemListener is only created in the drop-down variant, so the component is a JComboBox here.
    JComboBox combo = (JComboBox)peekComponent();
    if (combo != null)
      combo.removeItemListener(itemListener);
    itemListener = null;
    }
    if (focusListener != null) {
      // focusListener and keyListener are only created together in the text-field variant, so both
      // are removed together from the EditorField.
      EditorField editor = (EditorField)peekComponent();
      if (editor != null)
        editor.removeFocusListener(focusListener);
      focusListener = null;
      if (editor != null)
        editor.removeKeyListener(keyListener);
      keyListener = null;
    }
    super.release();
  }

  @Override
  protected Object convertValue(Object newValue) {
    if (newValue == null) {
      String s = "";
      return s;
    }

    StringConstraints constraints = (StringConstraints)getAttributes();
    // Without options any value is accepted unchanged, as the free text field needs.
    if (constraints.options == null)
      return newValue;

    for (int i = 0; i < constraints.options.size(); i++) {
      Object key = constraints.options.elementAt(i);
      if (key.equals(newValue)) {
        return newValue;
      }
    }
    // Fallback for a value outside the options: with options [A, B] and value "C", the stored
    // value is selectedValue if set (for example "B"), otherwise the first option "A".
    if (constraints.selectedValue != null)
      newValue = constraints.selectedValue;
    else
      newValue = constraints.options.firstElement();

    return newValue;
  }

  @Override
  protected void updateComponent(Object newValue) {
    StringConstraints constraints = (StringConstraints)getAttributes();
    if (constraints.options != null) {
      JComboBox combo = (JComboBox)peekComponent();
      if (combo != null)
        combo.setSelectedItem(findItem(newValue, combo));
    }
    else {
      EditorField editor = (EditorField)peekComponent();
      if (editor != null)
        editor.setText(newValue.toString());
    }
  }

  @Override
  protected JComponent createComponent() {
    StringConstraints constraints = (StringConstraints)getAttributes();
    JComponent comp = null;
    if (constraints.options != null) {
      Vector items = new Vector(constraints.options.size());
      for (int i = 0; i < constraints.options.size(); i++) {
        String key = (String)constraints.options.elementAt(i);
        // Labels come from Messages, keyed by the attributes' name and the option key; each item
        // keeps the raw key as its value.
        String msg = Messages.getMessage(constraints.getName(), key);
        ComboItem item = new ComboItem(this, key, msg);
        items.addElement(item);
      }
      JComboBox combo;
      // The INLINED style uses a TextComboBox whose model is set afterwards; other styles use a
      // plain JComboBox built from the items.
      if (constraints.getStyle() == StringStyle.INLINED) {
        combo = new TextComboBox("", Alignment2.RIGHT, new ComboBoxStyle());
        combo.setModel(new DefaultComboBoxModel(items));
      }
      else
        combo = new JComboBox(items);

      comp = combo;
      combo.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), (float)12));
      Object val = getValue();
      // The initial selection is made before the item listener is attached, so it does not trigger
      // a store.
      combo.setSelectedItem(findItem(val, combo));
      itemListener = new ComboSelectionListener(this);
      combo.addItemListener(itemListener);
    }
    else {
      EditorField editor = new EditorField(getName());

      comp = editor;
      focusListener = new ComboFocusListener(this);
      editor.addFocusListener(focusListener);
      keyListener = new ComboKeyListener(this);
      editor.addKeyListener(keyListener);
    }
    // Minimum, maximum and preferred sizes are all 100x20, so layouts cannot stretch or shrink the
    // editor.
    Dimension size = new Dimension(100, 20);
    comp.setMinimumSize(size);
    comp.setMaximumSize(size);
    comp.setPreferredSize(size);
    return comp;
  }

  private ComboItem findItem(Object newValue, JComboBox combo) {
    if (newValue == null || combo == null)
      return null;
    ComboItem item = null;
    // An item that is not a ComboItem throws ClassCastException, which is caught here and gives
    // null, as does a key with no match.
    try {
      for (int i = 0; i < combo.getItemCount(); i++) {
        item = (ComboItem)combo.getItemAt(i);
        if (item.value.equals(newValue))
          return item;
      }
      item = null;
    }
    catch(Throwable thr) {
      item = null;
    }
    return item;
  }

  void itemChanged(ItemEvent e) {
    try {
      JComboBox combo = (JComboBox)peekComponent();
      // Only SELECTED events store, so the deselection of the old item does not cause a second
      // store.
      if (combo != null && e.getStateChange() == ItemEvent.SELECTED) {
        ComboItem item = (ComboItem)combo.getSelectedItem();
        storeValue(item.value);
      }
    }
    catch(Throwable thr) {}
  }

  final void fireChanged() {
    // Both variants are tried. A cast to the wrong component type throws and is swallowed, so only
    // the block matching the built component stores a value.
    try {//text field variant
      EditorField editor = (EditorField)peekComponent();
      if (editor != null) {
        String s = editor.getText();
        storeValue(s);
      }
    }
    catch(Throwable thr) {}

    try {//combo box variant
      JComboBox combo = (JComboBox)peekComponent();
      if (combo != null) {
        ComboItem item = (ComboItem)combo.getSelectedItem();
        storeValue(item.value);
      }
    }
    catch(Throwable thr) {}

  }

  @Override
  Property copy() {
    Property p = new ComboProperty(getName(),
                                   (String)getValue(),
                                   (StringConstraints)getAttributes());
    return p;
  }

  @Override
  public void setAttributes(PropertyAttributes attributes) {
    super.setAttributes(attributes);
    try {
      if (isBuilt()) {
        JComponent comp = peekComponent();
        if (comp != null && comp instanceof JComboBox) {
          JComboBox combo = (JComboBox)comp;
          // The selection is remembered before removeAllItems drops it. The item listener is
          // detached meanwhile, so rebuilding does not store intermediate selections.
          ComboItem selectedItem = (ComboItem)combo.getSelectedItem();
          if (itemListener != null)
            combo.removeItemListener(itemListener);
          combo.removeAllItems();
          StringConstraints constraints = (StringConstraints)getAttributes();
          if (constraints.options != null) {
            String key;
            for (int i = 0; i < constraints.options.size(); i++) {
              key = (String)constraints.options.elementAt(i);
              String msg = Messages.getMessage(constraints.getName(), key);
              ComboItem item = new ComboItem(this, key, msg);
              combo.addItem(item);
            }
          }
          // The selection is restored by key, so it survives a label change but is lost if the key
          // is no longer among the options.
          if (selectedItem != null)
            combo.setSelectedItem(findItem(selectedItem.value, combo));
          if (itemListener != null)
            combo.addItemListener(itemListener);
        }
      }
      // Re-applies the value through convertValue against the new options. A value no longer
      // listed moves to selectedValue or the first option, and listeners are notified.
      setValue(getValue());
    }
    catch(Throwable thr) {
      // Failures are reported, not thrown to the caller.
      ErrorReporter.report(thr, getClass(), "set constrain");
    }
  }

  @Override
  protected PropertyAttributes createAttributes() {
    return new StringConstraints();
  }

}
