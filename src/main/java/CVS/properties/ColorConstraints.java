/*
 * Color attributes that add a display style, DEFAULT unless one is given. copyFrom takes the style
 * only from another ColorConstraints.
 */
package CVS.properties;

public class ColorConstraints extends PropertyAttributes
{

private ColorStyle style;

public ColorConstraints()
{
  this(ColorStyle.DEFAULT);
}

public ColorConstraints(ColorStyle style)
{
  this.style = style;
}

@Override
protected PropertyAttributes newInstance()
{
  return new ColorConstraints();
}

@Override
public void copyFrom(PropertyAttributes other)
{
  super.copyFrom(other);
  if (other instanceof ColorConstraints ccons)
    style = ccons.getStyle();
}

public ColorStyle getStyle() { return style; }

}
