package CVS.positions.monitor;

import CVS.properties.Property;

import java.util.Objects;

/**
 * Observer of the currency selector property of a {@link CurrencyPane}: each change is passed on
 * to the pane's listeners under the property's name.
 */
class SpreadLeggerPanel implements CVS.properties.PropertyListener {

   final CurrencyPane owner;

   SpreadLeggerPanel(CurrencyPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void propertyChanged(Property property) {
      owner.notifyListeners(property.getName());
   }

}
