/*
 * Integer bounds plus a display style. The bounds start at the full int range and the style at
 * DEFAULT.
 */
package CVS.properties;

public class IntConstraints extends PropertyAttributes
{

public int min = Integer.MIN_VALUE;
public int max = Integer.MAX_VALUE;

private IntStyle style;

public IntConstraints()
{
  this(IntStyle.DEFAULT);
}

public IntConstraints(IntStyle style)
{
  this.style = style;
}

@Override
public void copyFrom(PropertyAttributes other)
{
  super.copyFrom(other);
  IntConstraints ica = null;
  // A source of another type resets the bounds but keeps the current style. A matching source
  // copies bounds and style alike.
  try { ica = (IntConstraints)other; } catch (Throwable ex) { }
  if (ica == null) {
    min = Integer.MIN_VALUE;
    max = Integer.MAX_VALUE;
  } else {
    min   = ica.min;
    max   = ica.max;
    style = ica.style;
  }
}

@Override
protected PropertyAttributes newInstance()
{
  return new IntConstraints();
}

public IntStyle getStyle() { return style; }

}
