/*
 * Boolean property shown by a checkbox or switch component, chosen from the constraint style.
 * createComponent builds the component and registers a listener on it. syncFromComponent stores
 * the component's checked state, and updateComponent pushes values back to it. A non-null listener
 * field marks that a component was built, so release detaches and disposes it only in that case.
 */
package CVS.properties;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.switchbutton.SwitchButton;

import javax.swing.JComponent;

public class BoolProperty extends Property
{

private BoolListener listener;

BoolProperty(String name, boolean val, BoolConstraints attrs,
  boolean isMonitored)
{
  // The flag is boxed to the shared Boolean constants.
  super(name, (val) ? Boolean.TRUE : Boolean.FALSE, attrs, isMonitored);
}

@Override
void release()
{
  // When no component was ever created there is no listener, and only the base release runs.
  if (listener != null) {
    CVSCheckBox cb = (CVSCheckBox)peekComponent();
    if (cb != null) {
      cb.removeCheckListener(listener); cb.dispose();
    }
    listener = null;
  }
  super.release();
}

@Override
protected Object convertValue(Object value)
{
  // A null value is turned into FALSE here.
  if (value == null)
    return Boolean.FALSE;
  else
    return value;
}

@Override
protected void updateComponent(Object value)
{
  CVSCheckBox cb = (CVSCheckBox)peekComponent();
  if (cb != null)
    cb.setSelected(((Boolean)value).booleanValue());
}

@Override
protected JComponent createComponent()
{
  CVSCheckBox    cb;
  BoolConstraints attrs = (BoolConstraints)getAttributes();
  BoolStyle        style = attrs.getStyle();
 
  // SWITCH and INLINED both build a SwitchButton, and INLINED passes an empty label so no text is
  // shown. A null or unexpected style falls through to a labelled checkbox.
  if (style == BoolStyle.CHECKBOX)
    cb = new CVSCheckBox(getName(), getLabel(), isMonitored());
  else if (style == BoolStyle.SWITCH)
        cb = new SwitchButton(getName(), getLabel(), isMonitored());
  else if (style == BoolStyle.INLINED)
    cb = new SwitchButton(getName(), "", isMonitored());
  else
    cb = new CVSCheckBox(getName(), getLabel(), isMonitored());
  listener = new BoolListener(this);
  cb.addCheckListener(listener);
  // Monitored properties get a fixed height of 20. Inlined booleans from the factory are
  // unmonitored, so they skip this.
  if (isMonitored())
    cb.setFixedHeight(20);
  return cb;
}

void syncFromComponent(String propName)
{
  CVSCheckBox cb = (CVSCheckBox)peekComponent();
  Boolean value = null;
  // Without a component the stored value becomes FALSE rather than staying unchanged.
  if (cb != null && cb.isSelected())
    value = Boolean.TRUE;
  else
    value = Boolean.FALSE;
  storeValue(value);
}

@Override
Property copy()
{
  Boolean value = (Boolean)getValue();
  return new BoolProperty(getName(), value.booleanValue(),
    (BoolConstraints)getAttributes(), isMonitored());
}

protected BoolConstraints createDefaultConstraints()
{
  return new BoolConstraints();
}

@Override
protected PropertyAttributes createAttributes()
{
  return createDefaultConstraints();
}

}
