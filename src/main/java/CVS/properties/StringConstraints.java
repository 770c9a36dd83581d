/*
 * String attributes: a display style, an optional list of allowed options and a selected value.
 */
package CVS.properties;

import java.util.Enumeration;
import java.util.Vector;

public class StringConstraints extends PropertyAttributes
{

private StringStyle style;

/**
* Vector (java.lang.String)
*/
public Vector options;

public String selectedValue;

public StringConstraints()
{
  this(StringStyle.DEFAULT);
}

public StringConstraints(StringStyle style)
{
  this.style    = style;
  options       = null;
  selectedValue = null;
}

/**
 * A null enumeration leaves options null. selVal is kept only when it is one of the options. This
 * constructor sets no style, so style stays null.
 */
public StringConstraints(Enumeration e, String selVal)
{
  if (e != null) {
    options = new Vector(2);
    while (e.hasMoreElements())
      options.addElement((String)e.nextElement());
    if (selVal != null && options.contains(selVal))
      selectedValue = selVal;
  }
}

@Override
public void copyFrom(PropertyAttributes other)
{
  super.copyFrom(other);
  StringConstraints sa = null;
  try { sa = (StringConstraints)other; } catch (Throwable ex) { }
  // An empty or missing option list clears options but keeps the current selected value and style.
  // Otherwise the options are copied into a new vector, and the selection and style come across.
  if (sa == null || sa.options == null || sa.options.size() == 0)
    options = null;
  else {
    options       = new Vector(sa.options);
    selectedValue = sa.selectedValue;
    style         = sa.style;
  }
}

@Override
protected PropertyAttributes newInstance()
{
  return new StringConstraints();
}

public StringStyle getStyle() { return style; }

}
