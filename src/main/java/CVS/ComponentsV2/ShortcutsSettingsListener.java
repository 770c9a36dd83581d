package CVS.ComponentsV2;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes each change of a shortcuts bar setting to the bar.
 */
class ShortcutsSettingsListener implements PropertyListener
{
  final ShortcutsBar owner;

  ShortcutsSettingsListener(ShortcutsBar owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void propertyChanged(Property property)
  {
    owner.onSettingChanged(property);
  }
}
