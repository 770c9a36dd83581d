/*
 * Holds an Integer kept within IntConstraints min..max and edits it with an IntegerEditor. The
 * constructor clamps the initial value, and convertValue converts and clamps every later store.
 * createComponent builds either a settings-based inlined editor or a plain one, then attaches an
 * IntegerSpinnerListener through addEnterEscapeListener. syncFromComponent copies the editor's
 * value into the property when it differs. setAttributes pushes a new range to a built editor and
 * re-applies the value.
 */
package CVS.properties;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerEditorSettings;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;

public class IntegerSpinnerProperty extends Property {

  private IntegerSpinnerListener listener;

  IntegerSpinnerProperty(String name, int value, IntConstraints attributes) {

    // super stores the boxed value without conversion, so clamping is done below.
    super(name, value, attributes);

    IntConstraints constraints = (IntConstraints)getAttributes();

    int currentValue = value;
    // For example, with min 0, max 10 and value -3, setValue(0) stores 0 and notifies listeners.
    // An in-range value is left as given, with no notification.
    if (currentValue < constraints.min) {
      currentValue = constraints.min;
      setValue(currentValue);
    }
    if (currentValue > constraints.max) {
      currentValue = constraints.max;
      setValue(currentValue);
    }

  }

  @Override
  void release() {
    // listener exists only after createComponent, so a property that never built its editor skips
    // the dispose.
    if (listener != null) {
    IntegerEditor comp = (IntegerEditor)peekComponent();
    if (comp != null) {
      comp.removeEnterEscapeListener(listener);
      comp.dispose();
    }
    listener = null;
    }
    super.release();
  }

  /*Returns the value to be stored, converted if necessary.
    As an example implementations intended to store integer or
    floating-point numbers can use this method to round the
    value being stored to an integer or float.
  */
  @Override
  protected Object convertValue(Object newValue) {
    // Accepts Integer, Long, Double (rounded) and Byte; null and any other type become min.
    // Out-of-range values clamp, e.g. Double 7.6 with max 5 gives 5. An in-range value is returned
    // as an Integer.
    IntConstraints constraints = (IntConstraints)getAttributes();
    if (newValue == null)
      return Integer.valueOf(constraints.min);
    int value;
    if (newValue instanceof Integer)
      value = ((Integer)newValue).intValue();
    else if (newValue instanceof Long)
      value = (int)((Long)newValue).longValue();
    else if (newValue instanceof Double)
      value = (int)Math.round(((Double)newValue).doubleValue());
    else if (newValue instanceof Byte)
      value = ((Byte)newValue).intValue();
    else
      value = constraints.min;
    if (value < constraints.min) {
      return Integer.valueOf(constraints.min);
    }
    if (value > constraints.max) {
      return Integer.valueOf(constraints.max);
    }
    return Integer.valueOf(value);
  }

  @Override
  protected void updateComponent(Object value) {
    // A value that is not an Integer leaves 0 for the editor.
    int intValue = 0;
    try {
      intValue = ((Integer)value).intValue();
    }
    catch(Throwable thr) {}

    IntegerEditor comp = (IntegerEditor)peekComponent();
    if (comp != null)
      comp.setValue(intValue);
  }

  @Override
  protected JComponent createComponent() {
    Object value = getValue();
    int intValue = 0;
    try {
      intValue = ((Integer)value).intValue();
    }
    catch(Throwable thr) {}

    IntConstraints constraints = (IntConstraints)getAttributes();

    IntegerEditor spinner;
    // The INLINED style passes value, range and spinner button style through IntegerEditorSettings
    // and sets the field's height from the font size.
    if (constraints.getStyle() == IntStyle.INLINED) {
      IntegerEditorSettings settings = new IntegerEditorSettings();
      settings.setValue(intValue);
      settings.setMinimum(constraints.min);
      settings.setMaximum(constraints.max);
      settings.setButtonStyle(new SpinnerButtonFactory());
      spinner = new IntegerEditor(getName(), settings);
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      spinner.setFont(f);
      int w = spinner.getPreferredWidth();
      int h = (int)SwingUtils2.linearScale(20.0, 40.0, f.getSize());
      spinner.getFieldComponent().setPreferredSize(new Dimension(w, h));
    }
    else {
      spinner = new IntegerEditor(getName(), intValue, constraints.min, constraints.max);
      spinner.moveBy(100, 20);
    }

    listener = new IntegerSpinnerListener(this);
    spinner.addEnterEscapeListener(listener);

    return spinner;
  }

  void syncFromComponent(String value) {
    // Unlike the price property, this calls getOrCreateComponent, so a call before the editor
    // exists builds it.
    IntegerEditor fld = (IntegerEditor)getOrCreateComponent();
    if (fld != null) {
      int newValue = fld.getValue();
      int oldValue = ((Integer)getValue()).intValue();
      // Only a differing value is stored, so an unchanged editor causes no notification.
      if (newValue != oldValue) {
        Integer v = Integer.valueOf(newValue);
        storeValue(v);
      }
    }
  }


  @Override
  Property copy() {
    Integer srcValue = (Integer) getValue();
    // The copy goes through the constructor, so its value is clamped against the copied
    // constraints.
    Property prop = new IntegerSpinnerProperty(getName(), srcValue.intValue(), (IntConstraints)getAttributes());
    return prop;
  }

  @Override
  public void setAttributes(PropertyAttributes attributes) {
    // This call sits outside the try, so its failures reach the caller, unlike those of the steps
    // below.
    super.setAttributes(attributes);
    try {
      if (isBuilt()) {
        IntegerEditor c = (IntegerEditor)peekComponent();
        if (c != null) {
          IntConstraints constraints = (IntConstraints)getAttributes();
          c.setRange(constraints.min, constraints.max);
        }
      }
      // Re-applying clamps to the new range: value 8 with a new max of 5 becomes 5, and listeners
      // are notified.
      setValue(getValue());
    } catch(Throwable thr) {
      ErrorReporter.report(thr, getClass(), "set constrain");
    }
  }

  @Override
  protected PropertyAttributes createAttributes() {
    return new IntConstraints();
  }


}
