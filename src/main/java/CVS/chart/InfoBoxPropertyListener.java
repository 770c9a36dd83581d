package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 *     Listens for modifications to properties.
 */
class InfoBoxPropertyListener
implements PropertyListener
{
    final AbstractChart owner;


    InfoBoxPropertyListener (AbstractChart owner) {
        super();
        this.owner = owner;
    }


    /**
     * The changed property is ignored. Every change just calls owner.isStarted().
     */
    @Override
    public void propertyChanged (Property property) {
        owner.isStarted();
    }
}
