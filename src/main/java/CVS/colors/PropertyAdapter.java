package CVS.colors;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Follows the color properties of the panel's table while the popup is shown, and keeps each
 * foreground in step with its background.
 */
class PropertyAdapter implements PropertyListener {
  final OpmPropertiesPanel owner;

  PropertyAdapter(OpmPropertiesPanel panel) {
    Objects.requireNonNull(panel);
    owner = panel;
  }

  @Override
  public void propertyChanged(Property property) {
    owner.syncColorPair(property);
  }
}
