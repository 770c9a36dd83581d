package CVS.ticker;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Added to every ticker preference while the dialog shows: a changed background derives the other
 * colors.
 */
class PropertiesAdapter implements PropertyListener {

  final PreferencesDialog dialog;

  PropertiesAdapter(PreferencesDialog dialog) {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void propertyChanged(Property property) {
    dialog.onBackgroundChanged(property);
  }
}
