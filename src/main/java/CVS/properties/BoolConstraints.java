/*
 * Boolean attributes that add a display style, CHECKBOX unless one is given.
 */
package CVS.properties;

public class BoolConstraints extends PropertyAttributes
{

private BoolStyle style;

@Override
protected PropertyAttributes newInstance()
{
  return new BoolConstraints();
}

public BoolConstraints()
{
  this(BoolStyle.CHECKBOX);
}

public BoolConstraints(BoolStyle style)
{
  this.style = style;
}

@Override
public void copyFrom(PropertyAttributes other)
{
  super.copyFrom(other);
  // A source of another type keeps the current style and copies only the base attributes.
  if (other instanceof BoolConstraints bcons)
    style = bcons.getStyle();
}

public BoolStyle getStyle() { return style; }

}
