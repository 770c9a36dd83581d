package CVS.options.allmonths;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Watches the colour properties of the All Months preferences and lets the panel adjust the
 * dependent colours when one of them changes.
 */
class FillListener implements PropertyListener
{
  final OptionsAllMonthsPanel owner;

  FillListener(OptionsAllMonthsPanel owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void propertyChanged(Property property)
  {
    owner.applyColors(property);
  }
}
