/*
 * Reloads its owning port service pane whenever the "Extensions API port" property changes;
 * changes to other property names are ignored.
 */
package CVS.extensions;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.TextUtils;

import java.util.Objects;

class PortChangeListener implements PropertyListener
{
  final ExtensionsPortService owner;
  
  PortChangeListener(ExtensionsPortService owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  @Override
  public void propertyChanged(Property property) {
    if (TextUtils.isEqual(property.getName(), "Extensions API port")) {
      owner.reload();
    }
  }
}
