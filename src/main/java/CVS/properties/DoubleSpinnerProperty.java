/*
 * Holds a price as a Double and edits it with a PriceEditor. The constructor snaps the initial
 * value to the minimum price variation and round-trips it through PriceCodec with the constraints'
 * fraction character. After that, convertValue round-trips every stored value with the editor's
 * currency character, or with a space before the editor exists. syncFromComponent copies the
 * editor's value into the property when it differs. setAttributes pushes the fraction character
 * and step to a built editor, then re-applies the value.
 */
package CVS.properties;

import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.util.ErrorReporter;

import javax.swing.JComponent;

public class DoubleSpinnerProperty extends Property {

  private PriceEditorListener listener;

  DoubleSpinnerProperty(String name, double value, PriceConstraints attributes) {
    // The value starts as NaN and is replaced below, once the cloned constraints are available
    // through getAttributes.
    super(name, new Double(Double.NaN), attributes);

    PriceConstraints constraints = (PriceConstraints)getAttributes();

    double currentValue = value;
    if (!Double.isNaN(constraints.minPriceVariation) &&
        Double.compare(constraints.minPriceVariation, 0.0) != 0) {
      // Snaps to the nearest step: 10.07 with step 0.05 gives round(201.4) = 201, times 0.05 =
      // 10.05. A NaN or zero step skips snapping.
      currentValue = Math.round(currentValue/constraints.minPriceVariation)*constraints.minPriceVariation;
    }

    // A space means no fraction character. Otherwise the value becomes whatever the codec parses
    // back from its own formatted text.
    if (constraints.fractionChar != ' ') {
      String modulo = PriceCodec.formatValue(constraints.fractionChar, currentValue);
      currentValue = PriceCodec.parseValue(constraints.fractionChar, modulo);
    }

    setValue(new Double(currentValue));

  }

  @Override
  void release() {
    if (listener != null) {
    PriceEditor comp = (PriceEditor)peekComponent();
    if (comp != null) {
      comp.removeListener(listener);
      comp.dispose();
    }
    listener = null;
    }
    super.release();
  }

  @Override
  protected Object convertValue(Object newValue) {
    // Null becomes NaN, so the stored value is always a Double.
    if (newValue == null)
      newValue = new Double(Double.NaN);
    else {//do price formatting
      double doubleValue = ((Double)newValue).doubleValue();
      char currencyChar = ' ';
      // The component is only peeked, never created; without an editor the codec runs with a space
      // character.
      PriceEditor comp = (PriceEditor)peekComponent();
      if (comp != null)
        currencyChar = comp.getCurrencyChar();
      String modulo = PriceCodec.formatValue(currencyChar, doubleValue);
      double priceValue = PriceCodec.parseValue(currencyChar, modulo);
      // A new Double is only made when the round trip changed the number.
      if (Double.compare(doubleValue, priceValue) != 0)
        newValue = new Double(priceValue);
    }
    return newValue;
  }

  @Override
  protected void updateComponent(Object value) {
    double doubleValue = Double.NaN;
    try {
      // A value that is not a Double leaves NaN for the editor.
      doubleValue = ((Double)value).doubleValue();
    }
    catch(Throwable thr) {}

    PriceEditor comp = (PriceEditor)peekComponent();
    if (comp != null)
      comp.setValue(doubleValue);
  }

  @Override
  protected JComponent createComponent() {
    Object value = getValue();
    double doubleValue = Double.NaN;
    if (value != null) {
      doubleValue = ((Double)value).doubleValue();
    }

    PriceConstraints constraints = (PriceConstraints)getAttributes();

    PriceEditor spinner = new PriceEditor(getName(), constraints.fractionChar, doubleValue);
    spinner.setPriceValue(constraints.minPriceVariation);
    spinner.moveBy(100, 20);
    listener = new PriceEditorListener(this);
    spinner.addListener(listener);

    return spinner;
  }

  void syncFromComponent(String value) {
    PriceEditor fld = (PriceEditor)peekComponent();//do not create the component
    if (fld != null) {
      double newValue = fld.getValue();
      double oldValue = ((Double)getValue()).doubleValue();
      // Primitive comparison, so a NaN editor value never equals the stored NaN and is stored
      // again on each call.
      if (newValue != oldValue) {
        Double v = new Double(newValue);
        storeValue(v);
      }
    }
  }

  @Override
  Property copy() {
    Double srcValue = (Double) getValue();
    // The copy goes through the constructor, so its value is snapped again against the copied
    // constraints.
    Property prop = new DoubleSpinnerProperty(getName(), srcValue.doubleValue(), (PriceConstraints)getAttributes());
    return prop;
  }

  @Override
  public void setAttributes(PropertyAttributes attributes) {
    try {
      super.setAttributes(attributes);
      PriceConstraints constraints = (PriceConstraints)getAttributes();
      if (isBuilt()) {
        PriceEditor c = (PriceEditor)peekComponent();
        if (c != null) {
          c.setPriceCode(constraints.fractionChar);
          c.setPriceValue(constraints.minPriceVariation);
        }
      }
      // Re-applying converts the value with the editor's current character and notifies listeners.
      setValue(getValue());
    }
    catch(Throwable thr) {
      ErrorReporter.report(thr, getClass(), "set constrain");
    }
  }

  @Override
  protected PropertyAttributes createAttributes() {
    return new PriceConstraints();
  }


}
