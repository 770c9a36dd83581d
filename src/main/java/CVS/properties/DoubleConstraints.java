/*
 * Numeric bounds for double properties, starting at the full finite double range.
 */
package CVS.properties;

public class DoubleConstraints extends PropertyAttributes
{

public double min = -Double.MAX_VALUE;
public double max = Double.MAX_VALUE;

@Override
public void copyFrom(PropertyAttributes other)
{
  super.copyFrom(other);
  DoubleConstraints pa = null;
  // A null source or one of another type leaves pa null, so the bounds reset to the full range
  // instead of being kept.
  try { pa = (DoubleConstraints)other; } catch (Throwable ex) { }
  if (pa == null) {
    min = -Double.MAX_VALUE;
    max = Double.MAX_VALUE;
  } else {
    min = pa.min;
    max = pa.max;
  }
}

@Override
protected PropertyAttributes newInstance()
{
  return new DoubleConstraints();
}

}
