/*
 * Forwards each property change to its ThemePanel, but ignores the change while the panel's
 * canClose() returns true.
 */
package CVS.themes;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class ThemePropertyListener implements PropertyListener
{
  final ThemePanel panel;

ThemePropertyListener(ThemePanel _panel)
{
  panel = _panel;
}


public void propertyChanged(Property p_property)
{
  if(panel.canClose())
    return;
  panel.onPropertyChanged(p_property);
}
}
