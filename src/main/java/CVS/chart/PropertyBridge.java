/*
 * Forwards change events from one bound Property to its FieldRowPanel's applyPreference. bind
 * detaches any earlier property first, so at most one property is observed at a time, and reset
 * only detaches.
 */
package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

public class PropertyBridge implements PropertyListener 
{
    private Property target;
    
    final FieldRowPanel owner;
    
    protected PropertyBridge(FieldRowPanel owner) 
    {
        this.owner = Objects.requireNonNull(owner);
    }

    public void reset() 
    {
        unbind();
    }
    
    public void bind(Property property) 
    {
        unbind();
        
        // The listener is added before target is set, so if addChangeListener throws, the bridge
        // stays unbound.
        property.addChangeListener(this);
        target = property;
    }

    @Override
    public void propertyChanged(Property property) 
    {
        owner.applyPreference(property);
    }

    private void unbind() 
    {
        if (target != null) {
            target.removeChangeListener(this);
            target = null;
        }
    }
}
