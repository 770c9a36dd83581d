package CVS.blotter;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listens to the properties edited in the blotter properties dialog, so the colors that derive
 * from a changed background follow it.
 */
class DerivedColorsListener implements PropertyListener {

   final BlotterPropertiesDialog dialog;

   DerivedColorsListener(BlotterPropertiesDialog dialog) {
      this.dialog = Objects.requireNonNull(dialog);
   }

   @Override
   public void propertyChanged(Property property) {
      dialog.updateDerivedColors(property);
   }
}
