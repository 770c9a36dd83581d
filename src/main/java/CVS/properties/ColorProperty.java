/*
 * Color property shown as a swatch. The INLINED style builds the swatch with a swatch-button
 * factory, and any other style builds a plain swatch moved by (100, 20). syncFromComponent reads
 * the swatch color into the stored value, and updateComponent writes values back. release removes
 * the listener and disposes the swatch only if createComponent ran.
 */
package CVS.properties;

import java.awt.Color;

import javax.swing.JComponent;

import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.form.SwatchesButtonFactory;

public class ColorProperty extends Property
{

private ColorListener listener;

ColorProperty(String name, Color value, ColorConstraints attrs)
{
  super(name, value, attrs);
}

@Override
protected Object convertValue(Object value)
{
  // A null color is replaced by black.
  if (value == null)
    return Color.BLACK;
  else
    return value;
}

@Override
void release()
{
  if (listener != null) {
    ColorSwatch swatch = (ColorSwatch)peekComponent();
    if (swatch != null) {
      swatch.removeListener(listener);
      swatch.dispose();
    }
    listener = null;
  }
  super.release();
}

@Override
protected void updateComponent(Object value)
{
  ColorSwatch swatch = (ColorSwatch)peekComponent();
  if (swatch != null)
    swatch.setColor((Color)value);
}

@Override
protected JComponent createComponent()
{
  ColorSwatch s;
  // The style comes from the covariant getAttributes below, so no cast is needed here.
  if (getAttributes().getStyle() == ColorStyle.INLINED)
    s = new ColorSwatch(getName(), (Color)getValue(), new SwatchesButtonFactory());
  else {
    s = new ColorSwatch(getName(), (Color)getValue());
    s.moveBy(100, 20);
  }
  listener = new ColorListener(this);
  s.addListener(listener);
  return s;
}

void syncFromComponent(String property)
{
  ColorSwatch swatch = (ColorSwatch)peekComponent();
  // Without a swatch the stored value is left as it was, unlike BoolProperty, which resets to
  // false.
  if (swatch != null)
    storeValue(swatch.getColor());
}

@Override
Property copy()
{
  return new ColorProperty(getName(), (Color)getValue(), getAttributes());
}

@Override
@SuppressWarnings("unchecked")
protected PropertyAttributes createAttributes()
{
  return new ColorConstraints();
}

/**
 * Narrows the return type, which assumes the attributes are always ColorConstraints, as
 * createAttributes and the constructor supply.
 */
@Override
public ColorConstraints getAttributes()
{
  return (ColorConstraints)super.getAttributes();
}

}
