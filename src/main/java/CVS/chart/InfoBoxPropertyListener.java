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
     * The changed property is ignored. Every change stores the owner's data view state in the
     * chart model, so the next data view built from the model keeps it.
     */
    @Override
    public void propertyChanged (Property property) {
        owner.updateChartModel();
    }
}
