package CVS;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.TextUtils;

import java.util.Objects;

/**
 * Handle standby mode changes.
 *
 */
class StandbyListener implements PropertyListener
{
    /**
     * The outer class reference.
     */
    final StandbyHandler owner;
    
    /**
     * Constructs a new instance of the <b>StandbyListener</b>.
     *
     * @param owner the class instance which owns the listener
     * @throws NullPointerException if {@code owner} is null
     */
    StandbyListener(StandbyHandler owner)
    {
        super();
        
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    /**
     * To be called when a property value, which is a part of model data, is updated.
     * From the <b>PropertyListener</b> interface.
     *
     * @param property the changed property
     */
    @Override
    public void propertyChanged(Property property)
    {
        // Changes to any other property are ignored.
        if (!TextUtils.isEqual(property.getName(), "Allow standby"))
            return;

        // The value must be an Integer, as registered for "Allow standby" in GeneralSettings;
        // anything else throws ClassCastException.
        int token = (Integer)property.getValue();

        this.owner.setMode(token);
    }
}
