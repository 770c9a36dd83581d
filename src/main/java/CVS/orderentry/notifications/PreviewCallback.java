package CVS.orderentry.notifications;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listens to the settings shown in the order entry properties dialog and its tabs, and lets the
 * dialog update the controls that depend on the changed setting.
 */
class PreviewCallback implements PropertyListener {

  final OrderEntryProperties dialog;

  PreviewCallback(OrderEntryProperties dialog) {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void propertyChanged(Property property) {
    dialog.onSettingChanged(property);
  }
}
