package CVS.rfq.table;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * Watches the UDS table properties while the properties popup is open: a changed background
 * updates the colours derived from it, and the popup is repainted.
 */
class ColumnDef implements PropertyListener {

    private final UdsPropertiesPanel owner;

    ColumnDef(UdsPropertiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.applyColorChange(property);
        owner.repaint();
    }
}
