package CVS.order.log;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * Refreshes the panel's enabled state when one of the auto print properties changes.
 */
class AutoPrintChangeListener implements PropertyListener
{


    final OrderActivityLogPanel owner;

    AutoPrintChangeListener(OrderActivityLogPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property)
    {
        // Only the two master switches trigger a refresh. The refresh also reselects the
        // orientation radio from the model.
        if (property.getName().equals("Auto Print Live Trading") || property.getName().equals("Auto Print Paper Trading")) {
        	owner.updateEnabledState();
        }
    }
}
