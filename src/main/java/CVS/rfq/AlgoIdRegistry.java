package CVS.rfq;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * Watches the RFQ table properties while the properties popup is open: a changed background
 * updates the colours derived from it, and the popup is repainted.
 */
class AlgoIdRegistry implements PropertyListener {

    private final RfqPropertiesPanel owner;

    AlgoIdRegistry(RfqPropertiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.applyColorChange(property);
        owner.repaint();
    }
}
