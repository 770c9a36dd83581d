package CVS.positions.monitor;

import CVS.properties.Property;

import java.util.Objects;

/**
 * Observer of the filter properties shown as chips: each change is passed to the chips panel.
 */
class ChipPropertyListener implements CVS.properties.PropertyListener {

   final FilterChipsPanel owner;

   ChipPropertyListener(FilterChipsPanel owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void propertyChanged(Property property) {
      owner.onFilterChanged(property);
   }

}
