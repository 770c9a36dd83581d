/*
 * Forwards settings changes to its owning ContingentOrdersSetting, reacting only when the changed
 * property is named "Enable contingent orders" and passing that property to updateEnabled.
 */
package CVS.orderentry2;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class ContingentOrdersListener implements PropertyListener
{

    final ContingentOrdersSetting owner;

    ContingentOrdersListener(ContingentOrdersSetting owner)
    {
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property)
    {
        if (property.getName().equals("Enable contingent orders"))
        {
            owner.updateEnabled(property);
        }
    }
}
